package com.valmefen.ncl.std.common.util.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageResize {

	/**
	 * sourceImagePath 경로에 이미지가 없을 시 Exception
	 * @param sourceImagePath 원본 이미지 파일경로
	 * @param targetImagePath 저장할 리사이즈 이미지 파일경로
	 * @param newWidth int 값 0 이하는 원본 비율에 따라 기본생성 
	 * @param newHeight int 값 0 이하는 원본 비율에 따라 기본생성
	 * @throws Exception
	 */
	public static File makeImageResize(String sourceImagePath, String targetImagePath, int newWidth, int newHeight) throws Exception {
		
		// The format is the text after the last dot. With no dot, pos is -1 and the whole path
		// becomes the format.
		int pos = sourceImagePath.lastIndexOf( "." );
		String imgFormat = sourceImagePath.substring( pos + 1 );
		
		//1. 원본 이미지를 가져온다.
		Image image = ImageIO.read(new File(sourceImagePath));
		// ImageIO.read returns null for a file that no installed reader can decode.
		if ( image == null ) throw new Exception("Unsupported image format : " + sourceImagePath);
		int sourceImageWidth = image.getWidth(null);
		int sourceImageHeight = image.getHeight(null);
		
		//2. 한쪽 값이 0 이하이면 비율을 맞춰서 나머지 값을 구한다. 둘 다 0 이하이면 원본 크기를 유지한다.
		double ratio = 0;
		int w = sourceImageWidth, h = sourceImageHeight;
		
		if ( newWidth > 0 && newHeight > 0 ) {
			w = newWidth;
			h = newHeight;
		}
		else if ( newWidth > 0 ) {
			// Keeps the aspect ratio, e.g. 800x600 with newWidth 400 gives ratio 0.5 and 400x300.
			// The int cast truncates fractions.
			ratio = (double)newWidth/(double)sourceImageWidth;
			w = (int)(sourceImageWidth * ratio);
			h = (int)(sourceImageHeight * ratio);
		}
		else if ( newHeight > 0 ) {
			ratio = (double)newHeight/(double)sourceImageHeight;
			w = (int)(sourceImageWidth * ratio);
			h = (int)(sourceImageHeight * ratio);
		}
		
		//3. 이미지를 리사이즈한다.
		Image resizeImage = image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
		
		//4. BufferedImage 객체를 통해 리사이즈된 이미지를 가져온다.
		BufferedImage newImage = null; 
		// Only an exact, case-sensitive "png" gets an alpha channel to keep transparency. "PNG"
		// and other formats get RGB.
		if ( "png".equals(imgFormat)) {
			newImage = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB);
		} else {
			newImage = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB);
		}
				
		Graphics g = newImage.getGraphics();
		// getScaledInstance returns a plain Image. Drawing it into a BufferedImage gives
		// ImageIO.write the RenderedImage it needs.
		g.drawImage(resizeImage, 0, 0, null);
		g.dispose();
		
		//5. 리사이즈된 이미지를 파일로 쓴다.
		File resizeFile = new File(targetImagePath);
		ImageIO.write(newImage, imgFormat, resizeFile);
		
		return resizeFile;
	}
}

package com.valmefen.ncl.std.common.util.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

class JSONConverterTest {

    public static class Item {
        private String name;

        public Item() {
        }

        public Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Holder {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }
    }

    @Test
    void listGoesToJsonObjectAndBack() throws Exception {
        JSONObject json = JSONConverter.listToJsonObject(List.of(new Item("a"), new Item("b")), "items");
        assertEquals("b", json.getJSONArray("items").getJSONObject(1).getString("name"));

        List<Item> items = JSONConverter.jsonObjectToList(json, "items", Item.class);
        assertEquals("a", items.get(0).getName());

        Holder holder = (Holder) JSONObject.toBean(json, JSONConverter.getJsonConfig(Holder.class, Map.of("items", Item.class)));
        assertEquals("b", holder.getItems().get(1).getName());

        // A later call under another key holds only its own array.
        assertFalse(JSONConverter.listToJsonObject(List.of(new Item("c")), "others").has("items"));
    }
}

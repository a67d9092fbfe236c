/*
 * Builds a nested menu tree from JSON. The constructor reads one node's fields and keeps its
 * children as a raw JSON string. validateChilds then parses that string into child nodes,
 * recursing depth-first, and callers must call it on the root to fill mItems.
 */
package telvoria.com.app.Models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemDrawer {
    public String _id,sefriendly,name,path,cat_id,redirect,children,parent;
    public int gen = 0;
    public ArrayList<ItemDrawer> mItems;

    public ItemDrawer(JSONObject json) {
        cat_id = "";
        name = "";
        gen = 0;

        try {
            children = json.getString("children");
        } catch (Exception e) {
            Log.e("error json", e.getMessage().toString());
        }
        // All keys are read in one try block, so a missing key stops the rest: without "name",
        // every later field stays null except cat_id, which keeps its default.
        try {
            name = json.getString("name");
            _id = json.getString("_id");
            sefriendly = json.getString("sefriendly");
            path = json.getString("path");
            redirect = json.getString("redirect");
            cat_id = json.getString("cat_id");
        }catch (Exception e){
        }
    }

    public String getName() {
        return name;
    }

    public void validateChilds () {
        // A length above 2 skips a missing value and strings such as "[]"; mItems stays null when
        // there are no children or parsing fails.
        if (children != null && children.length() > 2) {
            try {
                JSONArray jArray = new JSONArray(children);
                if (jArray.length() > 0) {
                    mItems = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        ItemDrawer item = new ItemDrawer(json);
                        item.validateChilds();
                        mItems.add(item);
                    }
                }
            } catch (Exception e) {
                Log.e("error validateChilds", e.getMessage().toString());
            }
        }
    }
}

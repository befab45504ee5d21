// Stand-in for the frame library's JSON parser (not served by any registry): JSON to records.
package c.f.a.f;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    public static ArrayList<c.f.a.d.a_2> a(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<c.f.a.d.a_2> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) records.add(c(array.getJSONObject(i).toString()));
        return records;
    }

    /** The JSON object as a record, each value as its text (nested JSON as JSON text); null for null. */
    public static c.f.a.d.a_2 c(String json) throws JSONException {
        if (json == null) return null;
        JSONObject object = new JSONObject(json);
        c.f.a.d.a_2 record = new c.f.a.d.a_2();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!object.isNull(key)) record.put(key, object.getString(key));
        }
        return record;
    }
}

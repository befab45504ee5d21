// Stand-in for the frame library's record (not served by any registry): texts by key.
package c.f.a.d;

import java.util.HashMap;

public class a_2 extends HashMap<String, String> {

    /** The text under key, or null. */
    public String c(String key) {
        return get(key);
    }

    /** Whether key holds a text. */
    public boolean b(String key) {
        return get(key) != null;
    }
}

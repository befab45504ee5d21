// Stand-in for the frame library's record (not served by any registry): texts by key.
package c.f.a.d;

import java.util.HashMap;

public class a_2 extends HashMap<String, String> {

    public String c(String key) {
        return get(key);
    }

    public boolean b(String key) {
        return get(key) != null;
    }
}

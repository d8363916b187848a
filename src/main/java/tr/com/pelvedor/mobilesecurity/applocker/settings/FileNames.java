/*
 * String helpers for vault bookkeeping. They split a path at its last dot and compare names that
 * may be null.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

public final class FileNames {
    /**
     * Everything from the last dot on is dropped, so "/x/a.jpg" gives "/x/a". A name with no dot
     * comes back whole, and null or empty gives "".
     */
    public static String stripExtension(String s) {
        String output = "";

        if(!isNullOrEmpty(s)){
            int dot = s.lastIndexOf(".");
            output = dot == -1 ? s : s.substring(0, dot);
        }
        return output;
    }
    /**
     * Returns true when both are null and false when only one is.
     */
    public static boolean equalsNullSafe(String a, String b) {
        if(a==null || b == null) {
            if(a==null && b==null) return true;
            else return false;
        } else {
            return a.equals(b);
        }

    }

    public static boolean isNullOrEmpty(String o) {
        return (o == null || o.isEmpty());
    }
    /**
     * The result keeps the dot: "/x/a.jpg" gives ".jpg". No dot gives "", and null gives null.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = filename.lastIndexOf(".");
        if (index == -1) {
            return "";
        } else  {
            filename =  filename.substring(index);
        }
        return filename;
    }
}

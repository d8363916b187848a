/*
 * Gson deserializer that reads a JSON string as a UTC Date. It tries yyyy-MM-dd'T'HH:mm:ss first
 * and, if that fails, the same pattern with a literal S where T was. Null is returned when neither
 * pattern parses.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String userBirthDate = json.getAsString();
        // A new formatter per call, since SimpleDateFormat keeps mutable state. parse reads only
        // as far as the pattern needs, so trailing text such as ".123Z" is ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return dateFormat.parse(userBirthDate);
        } catch (ParseException e) {
            String userBirthDate2 = json.getAsString();
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'S'HH:mm:ss");
            dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return dateFormat2.parse(userBirthDate2);
            } catch (ParseException ex2) {
                return null;
            }
        }
    }
}

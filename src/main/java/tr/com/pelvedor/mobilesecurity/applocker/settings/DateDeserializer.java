package tr.com.pelvedor.mobilesecurity.applocker.settings;

import c.b.c.k;
import c.b.c.l;
import c.b.c.p;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateDeserializer implements k<Date> {

    @Override
    public Date a(l json, Type typeOfT, c.b.c.j context) throws p {
        String userBirthDate = json.y();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return dateFormat.parse(userBirthDate);
        } catch (ParseException e) {
            String userBirthDate2 = json.y();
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

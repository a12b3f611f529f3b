// Local stand-in for the Bmob SDK date type: a date held as "yyyy-MM-dd HH:mm:ss" text.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stored as {"date": "yyyy-MM-dd HH:mm:ss"}; queries compare that text with createdAt/updatedAt.
 */
public class BmobDate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String date;

    public BmobDate(Date date) {
        this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public String getDate() {
        return date;
    }
}

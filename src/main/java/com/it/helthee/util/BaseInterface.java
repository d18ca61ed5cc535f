package com.it.helthee.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants shared by the classes that implement it.
 */
public interface BaseInterface {

    /** Date of birth as picked and sent to the server, e.g. 07-31-1990. */
    SimpleDateFormat MM_DD_YYYY = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
}

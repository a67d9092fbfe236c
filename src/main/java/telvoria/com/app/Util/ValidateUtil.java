package telvoria.com.app.Util;

import android.util.Patterns;

/**
 * validateEmail is true when the text is a well-formed email address.
 */
public class ValidateUtil {

    public boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

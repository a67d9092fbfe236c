/*
 * Robolectric tests that drive the login, registration and verification screens against the server
 * that Stage.server brings up for the class. signUp creates accounts directly through
 * ConexionUtil, so each test starts with known users, one verified and one not. The screens are
 * then driven by typing into fields and tapping buttons. Each test checks which field error
 * appears and in what order, which activity opens next, and what ends up in the shared
 * preferences. Every test signs up usernames that no other test uses.
 */
package telvoria.com.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import telvoria.com.app.Dialogs.DialogLoad;
import telvoria.com.app.Models.ClsUser;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.stub.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * These are the exact error texts the forms set for an empty field and for an already
     * registered username or email. The assertions compare them with equals, so any change to the
     * app's wording breaks them.
     */
    static final String REQUIRED = "Campo requerido", TAKEN = "Ya registrado";

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class. Every test here needs the server for sign-up,
        // login or code checks.
        Stage.server();
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static SharedPreferences prefs(Context c) {
        // The file name and private mode must match the file the app writes. Otherwise every
        // preference assertion reads an empty file and sees only the defaults.
        return c.getSharedPreferences("TelvoriaPreferences", Context.MODE_PRIVATE);
    }

    /** Taps Register until the field shows the message (the availability checks answer meanwhile). */
    static void flagged(Activity a, int id, String message) {
        // The field id and the expected text go into the failure message, so a timeout names the
        // field. The click sits inside the condition, so Register is tapped again on each check
        // until the error matches.
        assertTrue(id + " " + message, Stage.until(() -> {
            a.findViewById(R.id.btnRegister).performClick();
            return message.equals(error(a, id));
        }));
    }

    /** Signs a user up through ConexionUtil as RegisterActivity does, verified with its code or not; gives its id. */
    static String signUp(String name, boolean verify) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ClsUser user = new ClsUser();
        user.setUsername(name);
        user.setEmail(name + "@mail.test");
        user.setPassword("secret");
        user.setName("Ana");
        user.setLastname("Ruiz");
        user.setCountry("España");
        // A one-slot array lets the lambda store the reply, since a lambda cannot assign to a
        // local variable. The wait ends when the slot is no longer null.
        Object[] reply = new Object[1];
        new ConexionUtil(prefs(app)).registerUser(app, (type, ok, result) -> reply[0] = result, user);
        assertTrue(Stage.until(() -> reply[0] != null));
        // The reply is an Object[] whose first element is the created user as a JSONObject. Its
        // "id" is the value that verification and the VerificationActivity extra use.
        String id = ((JSONObject) ((Object[]) reply[0])[0]).getString("id");
        if (verify) {
            // The slot is cleared so the next wait sees only the verification reply, not the
            // sign-up reply still held in it.
            reply[0] = null;
            new ConexionUtil(prefs(app)).verifiedCode(app, (type, ok, result) -> reply[0] = result, id, NewsServer.code(id));
            assertTrue(Stage.until(() -> reply[0] != null));
        }
        return id;
    }

    @Test
    public void loginFlagsEmptyFieldsShowsServerErrorAndOpensVerificationOrMain() throws Exception {
        // One account stays unverified and one is verified, because login must send them to
        // different screens.
        String pending = signUp("t4login_new", false);
        signUp("t4login_ok", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btnLogin);

        // With both fields empty, only the username error is asserted. Once a username is typed,
        // its error clears and the password error appears, so username is validated first.
        button.performClick();
        assertEquals(REQUIRED, error(login, R.id.ti_txtUsername));
        type(login, R.id.txtUsername, "t4login_ok");
        button.performClick();
        assertNull(error(login, R.id.ti_txtUsername));
        assertEquals(REQUIRED, error(login, R.id.ti_txtPassword));

        type(login, R.id.txtPassword, "wrong");
        button.performClick();
        // A wrong password is rejected by the server and shown as a toast. The reply arrives
        // asynchronously, so the test waits for it.
        assertTrue(Stage.until(() -> "wrong user or password".equals(ShadowToast.getTextOfLatestToast())));

        type(login, R.id.txtUsername, "t4login_new");
        type(login, R.id.txtPassword, "secret");
        button.performClick();
        // The unverified user is sent to VerificationActivity with their sign-up id as the "id"
        // extra. Login does not finish, so going back returns to it.
        assertEquals(pending, Stage.next(login, VerificationActivity.class).getIntent().getStringExtra("id"));
        assertFalse(login.isFinishing());

        type(login, R.id.txtUsername, "t4login_ok");
        button.performClick();
        // The verified user reaches MainActivity. Login finishes and stores the name and email the
        // server returned.
        Stage.next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("t4login_ok", prefs(login).getString("pref_user_name", ""));
        assertEquals("t4login_ok@mail.test", prefs(login).getString("pref_user_email", ""));
    }

    @Test
    public void registerFlagsFieldsInOrderAndTakenNamesThenOpensVerification() throws Exception {
        signUp("t4taken", false);
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = screen.get();
        // The form comes prefilled with a country (RulesTest reads "España" back without typing
        // one), so the field is cleared to get the country error.
        type(register, R.id.txtCountry, "");
        // The fields are filled one at a time, which shows the check order: name, last name,
        // country, username, email, password.
        flagged(register, R.id.ti_txtName, REQUIRED);
        type(register, R.id.txtName, "Luis");
        flagged(register, R.id.ti_txtLastname, REQUIRED);
        type(register, R.id.txtLastname, "Gil");
        flagged(register, R.id.ti_txtCountry, REQUIRED);
        type(register, R.id.txtCountry, "Italia");
        flagged(register, R.id.ti_txtUsername, REQUIRED);
        type(register, R.id.txtUsername, "t4register");
        flagged(register, R.id.ti_txtEmail, REQUIRED);
        type(register, R.id.txtEmail, "t4register@mail.test");
        flagged(register, R.id.ti_txtPassword, REQUIRED);

        // With a new username, a registered email gets the taken error. Then, with both the
        // username and the email taken, the username field is the one asserted.
        type(register, R.id.txtEmail, "t4taken@mail.test");
        flagged(register, R.id.ti_txtEmail, TAKEN);
        type(register, R.id.txtUsername, "t4taken");
        flagged(register, R.id.ti_txtUsername, TAKEN);

        type(register, R.id.txtUsername, "t4register");
        type(register, R.id.txtEmail, "t4register@mail.test");
        type(register, R.id.txtPassword, "secret");
        type(register, R.id.txtReplayPassword, "secreto");
        flagged(register, R.id.ti_txtReplayPassword, "Las contraseñas no coinciden");
        type(register, R.id.txtReplayPassword, "secret");
        // The configuration change happens after the tap, while the sign-up reply is pending. The
        // identity check shows the controller keeps the same instance, so the reply's callback
        // still finds this screen.
        register.findViewById(R.id.btnRegister).performClick();
        // the screen turns while the sign-up is under way; its reply still reaches it
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue(register == screen.get());
        Intent opened = Stage.next(register, VerificationActivity.class).getIntent();
        assertTrue(register.isFinishing());
        // A successful registration sets pref_show_tutorial, so the next main screen shows the
        // tutorial.
        assertTrue(prefs(register).getBoolean("pref_show_tutorial", false));

        Object[] reply = new Object[1];
        new ConexionUtil(prefs(register)).verifiedCode(register, (t, ok, r) -> reply[0] = r, opened.getStringExtra("id"),
                NewsServer.code(opened.getStringExtra("id")));
        assertTrue(Stage.until(() -> reply[0] != null));
        // The server's copy of the user holds the username and the country typed into the form.
        JSONObject user = (JSONObject) ((Object[]) reply[0])[0];
        assertEquals("t4register", user.getString("username"));
        assertEquals("Italia", user.getString("country"));
    }

    @Test
    public void verificationFlagsEmptyAndWrongCodesThenStoresTheUser() throws Exception {
        String id = signUp("t4verify", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class).putExtra("id", id);
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        View button = verification.findViewById(R.id.btnVerification);

        button.performClick();
        // An empty code is flagged right after the tap, before any request is made.
        assertEquals(REQUIRED, error(verification, R.id.ti_txtCode));
        type(verification, R.id.txtCode, "wrong");
        button.performClick();
        FragmentManager dialogs = verification.getSupportFragmentManager();
        // The loading dialog is added through a fragment transaction. Executing pending
        // transactions makes it findable by tag straight after the click.
        dialogs.executePendingTransactions();
        assertNotNull(dialogs.findFragmentByTag(DialogLoad.TAG));
        // The wrong-code reply both sets the field error and dismisses the dialog, so the wait
        // needs both to hold.
        assertTrue(Stage.until(() -> "Código incorrecto".equals(error(verification, R.id.ti_txtCode))
                && dialogs.findFragmentByTag(DialogLoad.TAG) == null));
        // A failed verification stores nothing: pref_user_id still reads back as the empty
        // default.
        assertEquals("", prefs(verification).getString("pref_user_id", ""));

        type(verification, R.id.txtCode, NewsServer.code(id));
        button.performClick();
        Stage.next(verification, MainActivity.class);
        assertTrue(verification.isFinishing());
        // The correct code stores the user's id and name, then opens the main screen.
        assertEquals(id, prefs(verification).getString("pref_user_id", ""));
        assertEquals("t4verify", prefs(verification).getString("pref_user_name", ""));
    }
}

/*
 * Runs the sign-up screen. It collects name, last name, country, username, email and password,
 * checks the username and email with the server while they are typed, and sends the registration
 * request. Typing in either checked field restarts a 500 ms TaskDelay; when one finishes,
 * getFilter sends a query whose answer sets or clears errorUserName or errorEmail through the
 * shared mEvtConexionUtil callback. The register button runs validate(), which reads those flags
 * and the field contents, then shows the loading dialog and calls register(). The callback closes
 * the dialog and, on success, opens VerificationActivity with the returned id.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Dialogs.DialogLoad;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Models.ClsUser;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.KeyBoardUtil;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.ValidateUtil;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.Spinner.CustomAdapter;

public class RegisterActivity extends AppCompatActivity {

    private TextInputLayout ti_txtName, ti_txtLastname;
    private TextInputLayout ti_txtCountry, ti_txtUsername;
    private TextInputLayout ti_txtEmail, ti_txtPassword;
    private TextInputLayout ti_txtReplayPassword;
    private EditText txtName, txtLastname;
    private EditText txtCountry, txtUsername;
    private EditText txtEmail, txtPassword;
    private EditText txtReplayPassword;

    //--Spinner
    private Spinner mSpinner;
    /**
     * True from spinner setup until the first onItemSelected call, which is then ignored so the
     * initial selection does not overwrite txtCountry.
     */
    private boolean initSpin;
    /**
     * Country list from the data cache; spinner positions index into it, and it needs at least one
     * entry because setup reads element 0.
     */
    private ArrayList<ClsSuggestion> mCountries;

    //--SharedPreferences
    private SharedPreferences mSharedPreferences;

    //**************************************************************
    private String json = "";
    /**
     * Holds the form as copied by the last validate() call; after recreation it is rebuilt from
     * the JSON saved in onSaveInstanceState.
     */
    private ClsUser mUser;
    private ValidateUtil mValidateUtil;
    private NetWorkState mNetWorkState;
    /**
     * Set in onCreate when a saved Bundle exists, so onRestoreInstanceState does not rebuild mUser
     * a second time.
     */
    private boolean restoreFromOncreate;
    private ConexionUtil mConexionUtil;
    /**
     * One callback serves every request started here: type picks the handler, and objectResponse
     * is an Object[] whose element 0 is the server's JSONObject.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object objectResponse) {
            switch (type) {
                case WebServices.TYPE_REGISTER_USER: {
                    if (success) {
                        try {
                            JSONObject response = (JSONObject) ((Object[]) objectResponse)[0];
                            // A response with an "error" key is shown as a toast, and the user
                            // stays on this screen to correct the form.
                            if (response.has("error")) {
                                Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                // A missing "id" throws and lands in the catch below, which shows
                                // the generic connection error instead of navigating.
                                String id = response.getString("id");
                                Intent intent = new Intent(getApplicationContext(), VerificationActivity.class);
                                Bundle mbundle = new Bundle();
                                mbundle.putString("id", id);
                                intent.putExtras(mbundle);
                                startActivity(intent);
                                finish();
                                // finish() only schedules the close, so this code still runs;
                                // commit() writes the tutorial flag synchronously.
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putBoolean(GeneralData.PREF_SHOW_TUTORIAL, true);
                                editor.commit();
                            }
                        } catch (Exception err) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                    }
                    // Reached after each outcome above, so the loading dialog opened by the button
                    // click is closed whether registration succeeded, was refused or failed.
                    cancelFragmentDialog(DialogLoad.TAG);
                    break;
                }
                case WebServices.TYPE_GET_FILTER:
                    // Only a successful call changes the flags; a failed query leaves errorEmail
                    // and errorUserName as they were, so validate() keeps using the last known
                    // result.
                    if (success) {
                        try {
                            Log.e("getFilter?", "bb");
                            Object[] aux = (Object[]) objectResponse;
                            // Element 1 holds the request's own parameters, whose first item is
                            // the queried field name, so one handler serves both the email and the
                            // username queries.
                            Object[] params = (Object[]) aux[1];
                            String validate = (String) params[0];
                            Log.e("getFilter?", "aa");
                            JSONObject objectValidate = (JSONObject) aux[0];
                            Log.e("getFilter?", objectValidate.toString());
                            // A "validate" key means the value is free, so the error is cleared
                            // and the flag lowered; an answer without it marks the field as
                            // already registered. Any field name other than "email" is treated as
                            // the username.
                            if (objectValidate.has("validate")) {
                                if (validate.equals("email")) {
                                    ti_txtEmail.setError(null);
                                    errorEmail = false;
                                } else {
                                    ti_txtUsername.setError(null);
                                    errorUserName = false;
                                }
                            } else {
                                if (validate.equals("email")) {
                                    ti_txtEmail.setError(getString(R.string.ya_registrado));
                                    errorEmail = true;
                                } else {
                                    ti_txtUsername.setError(getString(R.string.ya_registrado));
                                    errorUserName = true;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("error***", "" + e.getMessage());
                        }
                    }
                    break;
            }

        }
    };
    private FragmentManager mFragmentManager;
    private DialogLoad mDialogLoad;
    /**
     * Latest availability query for each field, kept so TaskDelay can cancel it before a newer one
     * is sent.
     */
    private ConexionUtil mConexionUtilQueryEmail = null;
    private ConexionUtil mConexionUtilQueryUserName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The same preferences are handed to every ConexionUtil made here and receive the tutorial
        // flag after a successful registration.
        mSharedPreferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);
        mFragmentManager = getSupportFragmentManager();
        new KeyBoardUtil(this).quitFocusKeyBoard();
        //**********************************************************************
        mValidateUtil = new ValidateUtil();
        mNetWorkState = new NetWorkState();
        mUser = new ClsUser();
        new KeyBoardUtil(this).quitFocusKeyBoard();
        // Views must be bound before the spinner setup and the text watchers, because both use the
        // EditText fields.
        initViews();
        initSpinnerCountries();
        initTextChangeEvents();
        // A non-null Bundle means the activity is being recreated; the saved user JSON replaces
        // the empty ClsUser made above.
        if (savedInstanceState != null) {
            restoreFromOncreate = true;
            restoreInstance(savedInstanceState);
        } else {
            restoreFromOncreate = false;
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity can receive
        // the library's custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initSpinnerCountries() {
        DataCacheController mDataCacheController = new DataCacheController(this);
        mCountries = mDataCacheController.getCountries(DataCache.COUNTRY);
        mSpinner = findViewById(R.id.spinner);
        // The country field starts with the first cached country, which matches the spinner's
        // default position 0.
        txtCountry.setText(mCountries.get(0).getText());
        initSpin = true;
        CustomAdapter adapter = new CustomAdapter(getSupportActionBar().getThemedContext(), R.layout.spinner_row, mCountries);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection once after the adapter is set; that
                // first call only lowers initSpin, and later ones copy the chosen text. Example:
                // choosing position 3 sets txtCountry to mCountries.get(3).getText().
                if (!initSpin) {
                    txtCountry.setText(mCountries.get(position).getText());
                } else {
                    initSpin = false;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Copies the trimmed fields into mUser and checks them in a fixed order, stopping at the first
     * failure so only one field shows an error. Example: with the name filled and the last name
     * blank, only ti_txtLastname gets campo_requerido and false is returned. It returns true only
     * when the device is online, every field is filled, the email is well formed, both server
     * flags are clear and the passwords match.
     */
    private boolean validate() {
        //Inicializamos el mUser
        if (mUser == null) {
            mUser = new ClsUser(json);
        }
        // Old errors are cleared first, so a field fixed since the last press no longer shows its
        // message.
        ti_txtName.setError(null);
        ti_txtLastname.setError(null);
        ti_txtCountry.setError(null);
        ti_txtUsername.setError(null);
        ti_txtEmail.setError(null);
        ti_txtPassword.setError(null);
        ti_txtReplayPassword.setError(null);
        //Vamos rellenando mUser
        mUser.setName(txtName.getText().toString().trim());
        mUser.setLastname(txtLastname.getText().toString().trim());
        mUser.setCountry(txtCountry.getText().toString().trim());
        mUser.setUsername(txtUsername.getText().toString().trim());
        mUser.setEmail(txtEmail.getText().toString().trim());
        mUser.setPassword(txtPassword.getText().toString().trim());
        //Vamos verificando todos los campos
        if (mNetWorkState == null) {
            mNetWorkState = new NetWorkState();
        }
        // When offline, only a connection toast is shown and no field error is set.
        if (mNetWorkState.isOnLine(getApplicationContext())) {
            if (mUser.getName().length() > 0) {
                if (mUser.getLastname().length() > 0) {
                    if (mUser.getCountry().length() > 0) {
                        if (mUser.getUsername().length() > 0) {
                            // The flag reflects the last username answer received through
                            // mEvtConexionUtil; nothing is queried from here.
                            if (errorUserName==false) {
                                if (mUser.getEmail().length() > 0) {
                                    if (mValidateUtil.validateEmail(mUser.getEmail())) {
                                        if (errorEmail==false) {
                                            if (mUser.getPassword().length() > 0) {
                                                // Both passwords are compared after trimming, just
                                                // as the stored password was trimmed; the repeat is
                                                // never copied into mUser.
                                                if (mUser.getPassword().equals(txtReplayPassword.getText().toString().trim())) {
                                                    return true;
                                                } else {
                                                    ti_txtReplayPassword.setError(getString(R.string.error_password_match));
                                                }
                                            } else {
                                                ti_txtPassword.setError(getString(R.string.campo_requerido));
                                            }
                                        } else {
                                            ti_txtEmail.setError(getString(R.string.ya_registrado));
                                        }
                                    } else {
                                        ti_txtEmail.setError(getString(R.string.error));
                                    }
                                } else {
                                    ti_txtEmail.setError(getString(R.string.campo_requerido));
                                }
                            } else {
                                ti_txtUsername.setError(getString(R.string.ya_registrado));
                            }
                        } else {
                            ti_txtUsername.setError(getString(R.string.campo_requerido));
                        }
                    } else {
                        ti_txtCountry.setError(getString(R.string.campo_requerido));
                    }
                } else {
                    ti_txtLastname.setError(getString(R.string.campo_requerido));
                }
            } else {
                ti_txtName.setError(getString(R.string.campo_requerido));
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void initViews() {
        //--EditText
        txtName = findViewById(R.id.txtName);
        txtLastname = findViewById(R.id.txtLastname);
        txtCountry = findViewById(R.id.txtCountry);
        txtUsername = findViewById(R.id.txtUsername);
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        txtReplayPassword = findViewById(R.id.txtReplayPassword);
        //--TextInputLayout
        ti_txtName = findViewById(R.id.ti_txtName);
        ti_txtLastname = findViewById(R.id.ti_txtLastname);
        ti_txtCountry = findViewById(R.id.ti_txtCountry);
        ti_txtUsername = findViewById(R.id.ti_txtUsername);
        ti_txtEmail = findViewById(R.id.ti_txtEmail);
        ti_txtPassword = findViewById(R.id.ti_txtPassword);
        ti_txtReplayPassword = findViewById(R.id.ti_txtReplayPassword);
        //--Ejecutar REGISTRAR
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    showFragmentDialog(DialogLoad.TAG, "");
                    register();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstance(outState);
    }


    /**
     * Serialises mUser to JSON under the key "json"; if mUser is null, the previous json string is
     * saved instead. Any exception is swallowed, and the Bundle is then left without the entry.
     */
    private void saveInstance(Bundle outState) {
        try {
            if (mUser != null) {
                json = mUser.getBuildJson();
            }
            outState.putString("json", json);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!restoreFromOncreate) {
            restoreInstance(savedInstanceState);
        }
    }

    /**
     * Rebuilds mUser from the saved string; if construction throws, mUser keeps its current value.
     */
    private void restoreInstance(Bundle savedInstanceState) {
        try {
            json = savedInstanceState.getString("json");
            mUser = new ClsUser(json);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button, and every item is reported as handled,
        // including ones that are not home.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }

    /**
     * A new ConexionUtil is made for each attempt, and its answer arrives in mEvtConexionUtil
     * under TYPE_REGISTER_USER.
     */
    private void register() {
        mConexionUtil = new ConexionUtil(mSharedPreferences);
        mConexionUtil.registerUser(getApplicationContext(), mEvtConexionUtil, mUser);
    }

    //==============================================================================================
    private void showFragmentDialog(String tagDialog, Object params) {
        // Uses the held dialog if there is one, else one the FragmentManager still holds under the
        // tag, as after recreation, else a new one, and then shows it.
        if (tagDialog.equals(DialogLoad.TAG)) {
            if (mDialogLoad == null) {
                mDialogLoad = (DialogLoad) mFragmentManager.findFragmentByTag(DialogLoad.TAG);
            }
            if (mDialogLoad == null) {
                mDialogLoad = DialogLoad.newInstance();
            }
            if (mDialogLoad != null) {
                mDialogLoad.show(mFragmentManager, DialogLoad.TAG);
            }
        }
    }

    private void cancelFragmentDialog(String tagDialog) {
        if (tagDialog.equals(DialogLoad.TAG)) {
            // After recreation mDialogLoad starts null, so the dialog is looked up by tag before
            // it is cancelled; if none exists, nothing happens.
            if (mDialogLoad == null) {
                mDialogLoad = (DialogLoad) mFragmentManager.findFragmentByTag(DialogLoad.TAG);
            }
            if (mDialogLoad != null) {
                mDialogLoad.cancelDialog();
            }
        }
    }
    //==============================================================================================

    private void getFilter(String Field, String Value) {
        // Any field other than "email" goes to the username slot. Each call replaces the stored
        // ConexionUtil for that field, and the reply reaches mEvtConexionUtil as TYPE_GET_FILTER.
        if (Field.equals("email")) {
            mConexionUtilQueryEmail = new ConexionUtil(mSharedPreferences);
            mConexionUtilQueryEmail.getFilter(getApplicationContext(), mEvtConexionUtil, Field, Value);
        } else {
            mConexionUtilQueryUserName = new ConexionUtil(mSharedPreferences);
            mConexionUtilQueryUserName.getFilter(getApplicationContext(), mEvtConexionUtil, Field, Value);
        }
    }

    /**
     * Debounces the two checked fields: each change stores the text and cancels the pending delay,
     * and afterTextChanged starts a fresh one. Example: typing "abc" quickly starts three
     * TaskDelays, but the first two are cancelled, so only one query, for "abc", goes out 500 ms
     * after the last key.
     */
    private void initTextChangeEvents() {
        txtUsername.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                stopTask("username");
                mTaskDelayUserName = new TaskDelay("username");
                mTaskDelayUserName.execute();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so the stored text is already
                // current when the new delay starts.
                userName  = s + "";
                stopTask("username");
            }
        });
        txtEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                stopTask("email");
                mTaskDelayEmail = new TaskDelay("email");
                mTaskDelayEmail.execute();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userEmail = s + "";
                stopTask("email");
            }
        });
    }

    private String userName = "";
    private String userEmail = "";
    private TaskDelay mTaskDelayEmail = null;
    private TaskDelay mTaskDelayUserName = null;

    /**
     * Any value other than "email" cancels the username task. cancel(true) interrupts the sleeping
     * thread, and a cancelled AsyncTask skips onPostExecute, so no query is sent for it.
     */
    private void stopTask(String Value) {
        try {
            if (Value.equals("email")) {
                if (mTaskDelayEmail != null) {
                    mTaskDelayEmail.cancel(true);
                    mTaskDelayEmail = null;
                }
            } else {
                if (mTaskDelayUserName != null) {
                    mTaskDelayUserName.cancel(true);
                    mTaskDelayUserName = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both start true, so validate() blocks registration until each field has received an answer
     * containing "validate".
     */
    private boolean errorEmail  = true;
    private boolean errorUserName  = true;
    /**
     * Waits 500 ms off the UI thread, then, on the UI thread, cancels the previous query of its
     * type and sends a new one with the latest text.
     */
    private class TaskDelay extends AsyncTask<String, String, String> {
        private String type = "";

        public TaskDelay(String value) {
            type = value;
        }

        @Override
        protected String doInBackground(String... parms) {
            try {
                // An interrupt from cancel(true) ends the sleep early; the exception is ignored
                // and the task finishes as cancelled.
                Thread.sleep(500);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (type.equals("email")) {
                    if (mConexionUtilQueryEmail != null) {
                        mConexionUtilQueryEmail.cancel();
                    }
                    // userEmail and userName are refreshed in onTextChanged, so the query uses the
                    // text as it is when the delay ends. The text is sent trimmed, as it is registered.
                    getFilter(type, userEmail.trim());
                } else {
                    if (mConexionUtilQueryUserName != null) {
                        mConexionUtilQueryUserName.cancel();
                    }
                    getFilter(type, userName.trim());
                }
            } catch (Exception e) {
            }
        }
    }

}

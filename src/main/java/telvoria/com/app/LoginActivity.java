/*
 * Login screen that checks connectivity and the two input fields, shows a loading dialog, sends
 * the credentials through ConexionUtil and routes the user based on the JSON reply. A verified
 * reply stores the user JSON in shared preferences and replaces this screen with MainActivity. An
 * unverified reply that carries an id opens VerificationActivity, and an "error" key is shown as a
 * toast. validate() must run before login(), because it is what copies the field text into mUser.
 * The show and cancel helpers share the cached mDialogLoad, so the dialog opened on click is the
 * one the callback closes.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Dialogs.DialogLoad;
import telvoria.com.app.Models.ClsUser;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.KeyBoardUtil;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.WebServices;

public class LoginActivity extends AppCompatActivity {

    private SharedPreferences mSharedPreferences;
    private FragmentManager mFragmentManager;
    private DialogLoad mDialogLoad;
    private EditText txtUsername, txtPassword;
    private TextInputLayout ti_txtUsername,ti_txtPassword;
    private NetWorkState mNetWorkState;
    /**
     * Holds the trimmed credentials written by validate(); login() sends whatever this object
     * holds at that moment.
     */
    private ClsUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mSharedPreferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);
        mFragmentManager = getSupportFragmentManager();
        mNetWorkState = new NetWorkState();
        mUser = new ClsUser();
        initViews();
        new KeyBoardUtil(this).quitFocusKeyBoard();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initViews(){
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        ti_txtUsername = (TextInputLayout) findViewById(R.id.ti_txtUsername);
        ti_txtPassword  = (TextInputLayout) findViewById(R.id.ti_txtPassword);
        findViewById(R.id.btnLogin).setOnClickListener(mOnClickListener);
        findViewById(R.id.btnRegister).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLogin:
                    // The dialog and request happen only when validation passes; otherwise
                    // validate() has already shown a field error or toast.
                    if (validate()) {
                        showFragmentDialog(DialogLoad.TAG, "");
                        login();
                    }
                    break;
                case R.id.btnRegister:
                    startActivity( new Intent(getApplicationContext(), RegisterActivity.class));
                    break;
            }
        }
    };

    /**
     * Expects result to be an Object[] whose first element is the JSONObject reply; a wrong shape
     * throws inside the try and ends in the connection-error toast.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object result) {
            // 20: login request
            if(type == WebServices.TYPE_LOGIN){
                if(success) {
                    try{
                        Object[] objects = (Object[]) result;
                        JSONObject jsonObject = (JSONObject) objects[0];
                        if(!jsonObject.has("error")) {
                            // Only the string "true" counts as verified; a missing key or any
                            // other value falls to the else branch.
                            if(jsonObject.has("verified") && jsonObject.getString("verified").equals("true")){
                                GeneralData.saveUserPreferens(mSharedPreferences, jsonObject.toString());
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }else {
                                // For example, {"verified":"false","id":"7"} opens
                                // VerificationActivity with extra id "7" without finishing this
                                // screen, so going back returns here; without an id only the
                                // dialog is closed.
                                if(jsonObject.has("id")) {
                                    String userId = jsonObject.getString("id");
                                    Intent verificarActivity = new Intent(getApplicationContext(), VerificationActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", userId);
                                    verificarActivity.putExtras(bundle);
                                    startActivity(verificarActivity);
                                }
                            }
                        }else
                            Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex){
                        Log.e("error", "cual es? " + ex.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();

                // Runs for every outcome of type 20, including failures and caught exceptions,
                // so the loading dialog shown before login() is always closed; other types leave
                // it alone.
                cancelFragmentDialog(DialogLoad.TAG);
            }
        }
    };

    private void login() {
        new ConexionUtil(mSharedPreferences).login(getApplicationContext(), mEvtConexionUtil, mUser.getUsername(), mUser.getPassword());
    }

    private boolean validate() {
        // Clearing both errors first means only the problem found on this attempt is displayed.
        ti_txtPassword.setError(null);
        ti_txtUsername.setError(null);
        // Recreates the network checker if the field is ever null, so isOnLine() below has an
        // instance to call.
        if(mNetWorkState == null)
            mNetWorkState = new NetWorkState();

        mUser.setUsername(txtUsername.getText().toString().trim());
        mUser.setPassword(txtPassword.getText().toString().trim());

        // Checks run in the order connectivity, username, then password, and only the first
        // failure is reported; offline with empty fields shows just the connection toast.
        if(mNetWorkState.isOnLine(this)) {
            if(mUser.getUsername().length() > 0) {
                if(mUser.getPassword().length() > 0)
                    return true;
                else
                    ti_txtPassword.setError(getResources().getString(R.string.campo_requerido));
            }else
                ti_txtUsername.setError(getResources().getString(R.string.campo_requerido));
        }else
            Toast.makeText(this, getResources().getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();

        // Reached by every failed check; only the branch with both fields non-empty while online
        // returns true.
        return false;
    }

    /**
     * Reuses the cached dialog, then one the fragment manager already holds under the tag, and
     * only then creates a new one.
     */
    private void showFragmentDialog(String TAG, Object object) {
        if(TAG.equals(DialogLoad.TAG)) {
            if(mDialogLoad == null)
                mDialogLoad = (DialogLoad) mFragmentManager.findFragmentByTag(DialogLoad.TAG);

            if (mDialogLoad == null)
                mDialogLoad = DialogLoad.newInstance();

            if(mDialogLoad != null)
                mDialogLoad.show(mFragmentManager, DialogLoad.TAG);
        }
    }

    /**
     * Uses the cached dialog or finds it by tag; when neither exists nothing is cancelled.
     */
    private void cancelFragmentDialog(String TAG) {
        if(TAG.equals(DialogLoad.TAG)) {
            if (mDialogLoad == null)
                mDialogLoad = (DialogLoad) mFragmentManager.findFragmentByTag(DialogLoad.TAG);

            if(mDialogLoad != null)
                mDialogLoad.cancelDialog();
        }
    }

}

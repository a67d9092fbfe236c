/*
 * Checks a verification code typed by the user against the server for the id passed in the
 * launching intent. The button first checks connectivity and that the input is not empty, then
 * shows the loading dialog and sends the request. The reply arrives in mEvtConexionUtil. That
 * callback either stores the returned user JSON and opens MainActivity as a fresh task, or reports
 * an error and closes the dialog.
 */
package telvoria.com.app;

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

import telvoria.com.app.Dialogs.DialogLoad;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.WebServices;

public class VerificationActivity extends AppCompatActivity {

    private FragmentManager mFragmentManager;
    private DialogLoad mDialogLoad;

    private NetWorkState mNetWorkState;
    private SharedPreferences mSharedPreferences;

    private EditText txtCode;
    private TextInputLayout ti_txtCode;

    /**
     * Set by validate() and read by request(), so validate must run first.
     */
    private String code = "";
    /**
     * Taken from the intent extra "id"; it stays empty when the intent has no extras, and a bundle
     * without that key gives the default shown.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mSharedPreferences = getSharedPreferences(GeneralData.PREFERENCES_NAME,MODE_PRIVATE);
        mFragmentManager = getSupportFragmentManager();

        txtCode = (EditText)findViewById(R.id.txtCode);
        ti_txtCode =(TextInputLayout) findViewById(R.id.ti_txtCode);

        findViewById(R.id.btnVerification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate also stores the trimmed text in code, which request sends.
                if(validate()) {
                    showFragmentDialog(DialogLoad.TAG,"");
                    request();
                }
            }
        });

        if(getIntent().getExtras()!=null)
            id = (getIntent().getExtras().getString("id","123"));

    }

    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {

        @Override
        public void onEvtConexionUtil(int type, boolean success, Object response) {

            switch (type) {
                // code verification
                case WebServices.TYPE_VERIFIED_CODE:
                    if (success) {
                        try{
                            Object[] objArray = (Object[]) response;
                            // The verification reply is an Object[] whose first element is the
                            // JSON object.
                            JSONObject json = ((JSONObject)objArray[0]);
                            // An "error" field takes precedence: its text is shown as is and
                            // "verified" is not read.
                            if(json.has("error")){
                                Toast.makeText(getApplicationContext(),
                                        json.getString("error"), Toast.LENGTH_SHORT).show();
                            }else {
                                // Only the string "true" counts; any other value or a missing
                                // field shows the field error and keeps the user on this screen.
                                if(json.has("verified") && json.getString("verified").equals("true")){
                                    GeneralData.saveUserPreferens(mSharedPreferences,json.toString());
                                    Intent intentMain = new Intent(getApplicationContext(),MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK removes this activity and anything
                                    // below it from the back stack.
                                    intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intentMain);
                                    finish();
                                    // The early return skips the cancelFragmentDialog call below.
                                    return;
                                } else {
                                    ti_txtCode.setError(getString(R.string.error_code_verify));
                                }
                            }
                        }
                        catch (Exception ex){
                            Log.e("error","cual es? "+ex.getMessage());
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                    }

                    // Reached on every path except success, so the dialog opened by the button is
                    // closed after errors.
                    cancelFragmentDialog(DialogLoad.TAG);

                    break;

                default:
                    break;
            }

        }
    };

    private void request(){
        ConexionUtil conexionUtil = new ConexionUtil(mSharedPreferences);
        conexionUtil.verifiedCode(getApplicationContext(), mEvtConexionUtil, id, code);
    }

    private boolean validate(){

        boolean send = false;
        // The previous error is cleared first so a passing check leaves no stale message.
        ti_txtCode.setError(null);

        code = txtCode.getText().toString().trim();

        // NetWorkState is created on first use and reused afterwards.
        if(mNetWorkState == null) mNetWorkState = new NetWorkState();

        // Being offline takes priority: the toast is shown and an empty code is not flagged.
        if(mNetWorkState.isOnLine(getApplicationContext())){
            if(code.length()>0) {
                send = true;
            }
            else{
                ti_txtCode.setError(getString(R.string.campo_requerido));
            }
        }
        else{
            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion)
                    , Toast.LENGTH_SHORT).show();
        }


        return send;
    }

    /**
     * Looks up an existing dialog under DialogLoad.TAG before creating one; obj is not used.
     */
    private void showFragmentDialog(String fragment, Object obj) {

        if (fragment.equals(DialogLoad.TAG)) {
            if (mDialogLoad == null)
                mDialogLoad = (DialogLoad) mFragmentManager
                        .findFragmentByTag(DialogLoad.TAG);
            if (mDialogLoad == null)
                mDialogLoad = DialogLoad.newInstance();
            if (mDialogLoad != null)
                mDialogLoad.show(mFragmentManager, DialogLoad.TAG);
        }
    }

    private void cancelFragmentDialog(String fragment) {
        if (fragment.equals(DialogLoad.TAG)) {
            if (mDialogLoad == null)
                mDialogLoad = (DialogLoad) mFragmentManager
                        .findFragmentByTag(DialogLoad.TAG);
            if (mDialogLoad != null)
                mDialogLoad.cancelDialog();
        }
    }
}

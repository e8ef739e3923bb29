package beit.mikdash.hordus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText mTxtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mTxtEmail = (EditText) findViewById(R.id.txtEmail);
		findViewById(R.id.btnRegisterEmail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String sEmail = mTxtEmail.getText().toString().trim();
		if (sEmail.length() == 0) {
			Toast.makeText(this, R.string.email, Toast.LENGTH_SHORT).show();
			return;
		}
		AppPreferences.getInstance().setString(AppParams.SHAREDP_EMAIL, sEmail);
		BeitMikdashApplication.RegisterGuestUser(sEmail);
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}
}

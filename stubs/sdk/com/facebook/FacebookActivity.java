// Stand-in for the Facebook SDK's login screen (a sign-in service, not rebuilt): a plain screen that
// lists the permissions that login asks for, each with a box that the user can clear to decline it,
// and Log in and Cancel. Log in answers OK with the declined permissions in
// LoginManager.EXTRA_DECLINED; Cancel, like back, answers cancelled. No Facebook server is asked.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class FacebookActivity extends Activity
{
    private final List<CheckBox> m_permissions = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        String[] asked = getIntent().getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS);
        for (String permission : asked == null ? new String[0] : asked) {
            CheckBox box = new CheckBox(this);
            box.setText(permission);
            box.setChecked(true);
            m_permissions.add(box);
            screen.addView(box);
        }
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> declined = new ArrayList<String>();
                for (CheckBox box : m_permissions)
                    if (!box.isChecked())
                        declined.add(box.getText().toString());
                setResult(RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_DECLINED, declined.toArray(new String[0])));
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        screen.addView(logIn);
        screen.addView(cancel);
        setContentView(screen);
    }
}

/*
 * Recovery screen for a forgotten pattern. It shows the question stored through PrefsHelper and
 * compares the typed answer with the stored one, both trimmed and case ignored. On a match it
 * opens SecurityQuestion so a new pattern, question and answer can be saved.
 */
package galrito.videolocker.videoplayer.Security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import galrito.videolocker.videoplayer.R;
import galrito.videolocker.videoplayer.Utils.Constants;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;

/**
 * Asks the stored security question; the right answer (case ignored) leads to setting a new
 * pattern.
 */
public class ForgotPassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        TextView questionTxt = findViewById(R.id.questionTxt);
        final EditText answerTxt = findViewById(R.id.answerTxt);
        questionTxt.setText(PrefsHelper.getString(this, Constants.securityQuestionKey));

        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = answerTxt.getText().toString().trim();
                String saved = PrefsHelper.getString(ForgotPassword.this, Constants.securityAnswerKey);
                // An empty typed answer never matches, even against an empty saved one, and a
                // missing saved answer fails too; for example saved " Blue" and typed "blue "
                // pass.
                if (!answer.isEmpty() && saved != null && saved.trim().equalsIgnoreCase(answer)) {
                    startActivity(new Intent(ForgotPassword.this, SecurityQuestion.class));
                    // Finishing removes this screen from the back stack, so leaving
                    // SecurityQuestion doesn't land here again.
                    finish();
                } else {
                    Toast.makeText(ForgotPassword.this, "Wrong answer", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

/*
 * Setup screen for the pattern password. The lock view reports each finished pattern into a field,
 * so the last one drawn wins. The save button checks that a pattern was drawn and an answer typed.
 * It then stores the pattern, the chosen question and the trimmed answer through PrefsHelper and
 * starts MainActivity in a cleared task.
 */
package galrito.videolocker.videoplayer.Security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import galrito.videolocker.videoplayer.MainActivity;
import galrito.videolocker.videoplayer.R;
import galrito.videolocker.videoplayer.Utils.Constants;
import galrito.videolocker.videoplayer.Utils.MaterialLockView;
import galrito.videolocker.videoplayer.Utils.PrefsHelper;

import java.util.List;

/**
 * Sets the pattern password with a security question and answer, then restarts MainActivity so
 * that the Private tab is the pattern lock.
 */
public class SecurityQuestion extends AppCompatActivity {

    /**
     * Digit string of the last finished pattern, e.g. "1235" for the top row's first two dots, the
     * centre and then the middle-right dot; null until one is drawn.
     */
    private String pattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        MaterialLockView lockView = findViewById(R.id.pattern_lock);
        final Spinner questionSpinner = findViewById(R.id.questionSpinner);
        final EditText answerTxt = findViewById(R.id.answerTxt);

        lockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> cells, String simplePattern) {
                pattern = simplePattern;
                // Calls through to super, as OnPatternListener asks of callers.
                super.onPatternDetected(cells, simplePattern);
            }
        });

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = answerTxt.getText().toString().trim();
                // The pattern is checked before the answer, so with both missing only the pattern
                // message shows and nothing is saved.
                if (pattern == null || pattern.isEmpty()) {
                    Toast.makeText(SecurityQuestion.this, "Draw a pattern first", Toast.LENGTH_SHORT).show();
                } else if (answer.isEmpty()) {
                    Toast.makeText(SecurityQuestion.this, "Enter an answer", Toast.LENGTH_SHORT).show();
                } else {
                    // All three values are written before MainActivity starts, so the new activity
                    // finds them stored.
                    PrefsHelper.saveString(SecurityQuestion.this, Constants.patternPasswordKey, pattern);
                    PrefsHelper.saveString(SecurityQuestion.this, Constants.securityQuestionKey,
                            questionSpinner.getSelectedItem().toString());
                    PrefsHelper.saveString(SecurityQuestion.this, Constants.securityAnswerKey, answer);
                    Intent intent = new Intent(SecurityQuestion.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, any older
                    // MainActivity and this screen included, so MainActivity is created afresh.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}

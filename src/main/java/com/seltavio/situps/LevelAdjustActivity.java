package com.seltavio.situps;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;

import java.util.Date;

/**
 * Lets the user choose the step of the current stage and the difficulty; the choice is stored as
 * a new TRAINING record, which is what PlanActivity then shows.
 */
public class LevelAdjustActivity extends LanguageActivity {

    private static final int[] STEP_IDS = {R.id.level_adjust_step1, R.id.level_adjust_step2, R.id.level_adjust_step3};
    private static final int[] DIFFICULTY_IDS = {R.id.level_adjust_easy, R.id.level_adjust_normal, R.id.level_adjust_hard};

    private RadioGroup stepGroup, difficultyGroup;
    private int target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.level_adjust);
        if (layoutFailed) {
            return;
        }
        stepGroup = (RadioGroup) findViewById(R.id.level_adjust_steps);
        difficultyGroup = (RadioGroup) findViewById(R.id.level_adjust_difficulties);
        int difficulty = 0;
        // Without a TRAINING record the step and the difficulty both start at the first choice.
        WorkoutEntry last = SitUpsDatabase.getInstance().getLastRecordOfType(this, WorkoutType.TRAINING);
        if (last != null) {
            target = last.getTarget();
            difficulty = last.getLevel();
        }
        // target % 3 is the step within the stage: target 7 checks the second step.
        stepGroup.check(STEP_IDS[target % 3]);
        // % 3 keeps a stored level within the three buttons.
        difficultyGroup.check(DIFFICULTY_IDS[difficulty % 3]);
        findViewById(R.id.level_adjust_ok).setOnClickListener(v -> {
            saveChoice();
            backToPlan();
        });
    }

    private void saveChoice() {
        // indexOf gives 0 when nothing is checked, so the first step or easy is saved.
        int step = indexOf(STEP_IDS, stepGroup.getCheckedRadioButtonId());
        int difficulty = indexOf(DIFFICULTY_IDS, difficultyGroup.getCheckedRadioButtonId());
        Date date = new Date();
        // getYear counts from 1900 and getMonth from 0, so these give e.g. 2024 and 1 to 12.
        SitUpsDatabase.getInstance().insertRecord(this, date.getYear() + 1900, date.getMonth() + 1,
                date.getDate(), target / 3 * 3 + step, difficulty, 0, WorkoutType.TRAINING.getValue());
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return 0;
    }

    private void backToPlan() {
        Intent intent = new Intent(this, PlanActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the plan without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToPlan();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this));
        super.onDestroy();
    }
}

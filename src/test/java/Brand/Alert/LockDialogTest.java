/*
 * Robolectric test of LockDialog's three-digit puzzle. In each round it reads the dialog's digits
 * and its high-or-low choice by reflection, taps one wrong button and then the right one, and
 * checks that the listener hears "wrong" and then "answer".
 */
package Brand.Alert;

import static org.junit.Assert.assertEquals;
import static testing.AppHost.field;

import Utill.Screen.UiTool;

import android.widget.ImageView;

import fg.com.como.activityeng.MainActivity;
import fg.com.como.activityeng.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockDialogTest {


    @Test
    public void onlyTheHighestOrLowestOfThreeDigitsAnswers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiTool.instance().init(activity);
        List<String> heard = new ArrayList<>();
        LockDialog lock = new LockDialog(activity, new LockDialog.LockListner() {
            @Override
            public void ReceiveAnswer() {
                heard.add("answer");
            }

            @Override
            public void ReceiveWrong() {
                heard.add("wrong");
            }
        });
        int[] buttons = {R.id.kids_btn01, R.id.kids_btn02, R.id.kids_btn03};
        // Each round calls lockShow again and reads the dialog's fields afresh.
        for (int round = 0; round < 8; round++) {
            lock.lockShow();
            @SuppressWarnings("unchecked")
            List<Integer> digits = new ArrayList<>((List<Integer>) field(lock, "numlist"));
            // The test treats a SeletHigh_Low value of 1 as asking for the highest digit and any
            // other value as asking for the lowest.
            boolean high = (int) field(lock, "SeletHigh_Low") == 1;
            // For example, digits [4, 9, 2] with high chosen give max 9 at index 1, so the right
            // button is kids_btn02 and the wrong one tapped first is kids_btn03.
            int right = digits.indexOf(high ? Collections.max(digits) : Collections.min(digits));
            // Distinct digits guarantee that exactly one button holds the max or the min.
            assertEquals(3, digits.stream().distinct().count());

            ((ImageView) lock.findViewById(buttons[(right + 1) % 3])).performClick();
            ((ImageView) lock.findViewById(buttons[right])).performClick();
            // A wrong tap only reports "wrong": the listener must get both calls, in this order,
            // before the dialog is dismissed.
            assertEquals(List.of("wrong", "answer"), heard);
            heard.clear();
            lock.dismiss();
        }
    }
}

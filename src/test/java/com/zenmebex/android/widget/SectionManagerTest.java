package com.zenmebex.android.widget;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionManagerTest {

    /**
     * The header each row shows after the manager has seen the cursor; null where it is hidden.
     */
    static List<String> headers(SectionManager manager, String column, String... values) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", column });
        for (int i = 0; i < values.length; i++) {
            cursor.addRow(new Object[] { i, values[i] });
        }
        manager.onLoadFinished(cursor);
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView header = new TextView(row.getContext());
        header.setId(R.id.section_header);
        row.addView(header);
        List<String> shown = new ArrayList<>();
        while (cursor.moveToNext()) {
            manager.updateView(row, cursor);
            shown.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : null);
        }
        return shown;
    }

    @Test
    public void alphabeticalGroupsByFirstLetterOthersByWholeValue() {
        assertEquals(java.util.Arrays.asList("A", null, "B", null),
                headers(SectionManager.createSectionManager(SectionManager.ALPHABETICAL, "last_name"), "last_name", "adams", "Allen", "Baker", null));
        assertEquals(java.util.Arrays.asList("Acme", null, "Beta"),
                headers(SectionManager.createSectionManager("value", "group_name"), "group_name", "Acme", "Acme", "Beta"));
    }
}

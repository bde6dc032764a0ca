/*
 * Routes list or grid item clicks to one of four screens, chosen by the type fixed at
 * construction. The target must be of the class that the type expects, because it is cast without
 * a check.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.normefen.LeYinPrint.classGlobal;

import java.io.FileOutputStream;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    // selects which screen's handler runs for the click
    public final int type;
    public final Object target;

    public ItemClickDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Type 0 handles model selection here, and types 1 and 2 forward to static handlers. Every
        // other value, negatives included, goes to the recent-templates grid handler.
        switch (this.type) {
            case 0:
                ActivityModel activityModel = (ActivityModel) this.target;
                String obj = activityModel.currModel[i][0].toString();
                try {
                    // Mode 0 opens the private file for overwriting, so model.txt holds only the
                    // latest chosen name. A write failure is printed, and the selection still goes
                    // ahead.
                    FileOutputStream openFileOutput = activityModel.openFileOutput("model.txt", 0);
                    openFileOutput.write(obj.getBytes());
                    openFileOutput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                classGlobal.deviceName = obj;
                activityModel.refreshAdapters();
                Toast.makeText(activityModel, "已选择模板: " + obj, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                HomeFragment.onRecentTemplateClick((HomeFragment) this.target, adapterView, view, i, j);
                return;
            case 2:
                MyTemplatesFragment.handleTemplateItemClick((MyTemplatesFragment) this.target, adapterView, view, i, j);
                return;
            default:
                RecentTemplatesFragment.onGridItemClick((RecentTemplatesFragment) this.target, adapterView, view, i, j);
                return;
        }
    }
}

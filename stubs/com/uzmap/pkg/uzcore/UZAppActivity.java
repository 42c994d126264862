/*
 * Stand-in for the APICloud engine (the host program of the modules): the activity that shows the pages.
 * It hands activity results to the module that asked for them and cleans the modules when it closes.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.ArrayList;
import java.util.List;

public class UZAppActivity extends Activity {

    private final SparseArray<UZModule> waiting = new SparseArray<>();
    private final List<UZModule> modules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UZApplication.attach(getApplication());
    }

    /** A module made on a page of this activity. */
    public void addModule(UZModule module) {
        modules.add(module);
    }

    /** Starts intent for module; its result goes to module.onActivityResult. */
    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        waiting.put(requestCode, module);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UZModule module = waiting.get(requestCode);
        if (module != null) {
            waiting.remove(requestCode);
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        for (UZModule module : modules) {
            module.clean();
        }
        modules.clear();
        super.onDestroy();
    }
}

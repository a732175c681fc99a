/*
 * Shows every stored store by name and saves the one tapped. AndroidAnnotations injects the
 * annotated views and then calls initialize. initialize builds the name list, backs the ListView
 * with it and closes the screen after a pick.
 */
package com.tortevio.edrive.selectStore;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortevio.edrive.R;
import com.tortevio.edrive.models.Store;
import com.tortevio.edrive.service.DriveUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 *  Class that lists the stores and saves the one picked as the selected store
 */
@EActivity(R.layout.activity_select_store)
public class SelectStoreActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    ListView listView;

    @AfterViews
    void initialize(){
        this.toolbar.setTitle(R.string.select_store);

        // One list feeds both the adapter and the click handler. A clicked position therefore
        // indexes the same name that was shown: position 1 is the second store returned by
        // listAll.
        final List<String> names = new ArrayList<>();
        for (Store store : Store.listAll(Store.class)) {
            names.add(store.getName());
        }
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name is saved. Two stores with the same name cannot be told apart here.
                DriveUtils.setSelectedStore(SelectStoreActivity.this, names.get(position));
                // Closing the screen returns to the screen that opened it.
                finish();
            }
        });
    }
}

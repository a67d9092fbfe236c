/*
 * Sets up a screen that only inflates the home page layout when it is created. onCreate calls the
 * superclass first and then sets the content view. No data is loaded, no views are looked up and
 * no listeners are attached.
 */
package telvoria.com.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import telvoria.com.app.Main.Holders.AdapterCategoryVertical;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Util.AccessData.DataCacheUtil;

public class HomePageActivity extends AppCompatActivity {
    private ClsCategory cat;
    private DataCacheUtil mDataCacheUtil;
    private String cat_id;

    private TextView txtTag;
    private RecyclerView mRecyclerView;
    private AdapterCategoryVertical adapterVertical;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SharedPreferences mSharedPreferences;
    private View noNet;
    private View noResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
    }
}

/*
 * Shows a pull-to-refresh, paged list of live-score entries for the user's country, plus a search
 * box that offers tag suggestions and opens a search screen. The list lives in a static category
 * object shared by every instance of this fragment, so a recreated view reuses items already
 * loaded and only reloads when the list is empty or the static REFRESH flag is set. A load goes
 * refresh, then validateRequest (network check and optional centred spinner), then request
 * (getLivescore with the category's skip and take), then mEvtConexionUtil, which hands off to
 * setData or quitProgress. A reset replaces the list and builds a new adapter, while a later page
 * only notifies the existing one. The adapter's loading row asks for the next page through
 * mEvtHolderProgressBar, and every refresh cancels the previous live-score request first.
 */
package telvoria.com.app.Main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import telvoria.com.app.LiveScoreDetailActivity;
import telvoria.com.app.Main.Holders.AdapterCategoryHorizontal;
import telvoria.com.app.Main.Holders.AdapterVertical;
import telvoria.com.app.MainActivity;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;
import telvoria.com.app.SearchTelvoriaActivity;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.MaterialSearchView.MaterialSearchViewTelvoria;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class FragLiveScore extends Fragment {
	
	public static String TAG = FragLiveScore.class.getSimpleName();
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
    private View noResults;
    private View noNet;
  
  	private RecyclerView mRecyclerView;
  	
  	private RelativeLayout mRelativeLayout;
	
	private AdapterVertical adapter;
	
	private ConexionUtil mConexionUtil;
	
	private MaterialSearchViewTelvoria mMaterialSearchView;
	
	private ConexionUtil mConexionUtilQuery;
	
	private boolean refresh_by_error = true;
	
  	/**
  	 * Public and static, so code outside this fragment can set it. While true, the next
  	 * onViewCreated reloads from the first page and onResume schedules a delayed reload; setData
  	 * and refreshCountry(true) clear it.
  	 */
  	public static boolean REFRESH = false;

  	public FragLiveScore() {
  	}

  	/**
  	 * The instance is retained across configuration changes, but its view is rebuilt, so
  	 * onViewCreated runs again on the same fields.
  	 */
  	public static FragLiveScore newInstance(){
		FragLiveScore i = new FragLiveScore();
		i.setRetainInstance(true);
		return i;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_last_news, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		noResults = view.findViewById(R.id.noResults);
        noNet = 	view.findViewById(R.id.noNet);
        
        refresh_by_error = true;
        
        
		// On first use the shared category is built for the current country, with skip and take
		// read from the HOME_PAGE cache entry.
		if(mCategory == null){
			
    		refreshCountry(false);
    		mCategory.initArticles();
    		
    	}
		
		
		initSearchView();
		
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorPrimaryDark,R.color.colorPrimary);
		
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewVertical);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager linearlayout	=	new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(linearlayout);

		// The adapter is given the category's list object itself rather than a copy made here.
		adapter = new AdapterVertical(getActivity(),mCategory.mArticles,mEvtRecyclerView,mEvtHolderProgressBar);

		initProgressBar(view);

		try {
			// reload when there is nothing cached or a refresh was requested
			if(mCategory.mArticles.size() == 0 || REFRESH){
				REFRESH = false;
				// The flag is set only when a fresh load starts here; quitProgress sets it back to
				// false once a load ends.
				adapter.saveInstanceIsNull = true;
				mRecyclerView.setAdapter(adapter);
				refresh(true, true, true);
			}else{
				mRecyclerView.setAdapter(adapter);
			}
		} catch (Exception e) {}
	
	}

    /**
     * This anchor layout hosts the centred spinner that addProgressBar creates.
     */
    private void initProgressBar(View view){
    	mRelativeLayout =(RelativeLayout) view.findViewById(R.id.anchor);
    }

    private ProgressBar mProgressBar = null;
    
    private void addProgressBar(){
    	try {
    		// The null check keeps repeated loads from stacking a second spinner on the anchor.
    		if(mProgressBar == null){
    			mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
    			mRelativeLayout.addView(mProgressBar);
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    			mProgressBar.setLayoutParams(params);
    			mProgressBar.setVisibility(View.VISIBLE);
    			mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
    		}		
		} catch (Exception e) {}
    }

    /**
     * The field is nulled outside the try block, so even a failed removal lets the next
     * addProgressBar create a new spinner.
     */
    private void removeProgressBar(){
    	if(mProgressBar != null){
    		try {
    			mProgressBar.setVisibility(View.GONE);
    			mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
    			mRelativeLayout.removeView(mProgressBar);
			} catch (Exception e) {}
    		mProgressBar = null;
    	}
    }

	/**
	 * A pull reloads from the first page without the centred spinner, since the swipe indicator is
	 * already showing.
	 */
	SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
   		@Override
   		public void onRefresh() {
   			refresh(false, true,false);
   		}
   	};

	/**
	 * mProgress adds the centred spinner; pReset asks for the first page and replaces the whole
	 * list when it arrives.
	 */
	private void refresh(boolean mProgress,boolean pReset,boolean refreshing){
		cancelTask();
		// Offline nothing is requested, so the pull spinner and the loading row end here.
		if(!validateRequest(mProgress,pReset )){quitProgress(false);}
	}	
		@Override
		public void onDestroy() {
			cancelTask();
			
			try {
				// A list over 200 articles is dropped so the static category does not keep it
				// after this fragment is gone. An empty one takes its place, since the next view
				// reuses the category and loads its first page into it.
				if(mCategory.mArticles.size() > 200){
					mCategory.mArticles = null;
					mCategory.initArticles();
				}
			} catch (Exception e) {}
			
			super.onDestroy();
		}

	/**
	 * Returns true only when a request was sent. When offline it shows the no-network view and
	 * asks MainActivity for its snackbar instead.
	 */
	private boolean validateRequest(boolean mProgress,boolean pReset){
		NetWorkState mNetWorkState = new NetWorkState();
    	if(mNetWorkState.isOnLine(getActivity())){
    		
    		noNet.setVisibility(View.GONE);
    		
    		if(mProgress)addProgressBar();
    		
    		request(pReset);
    		return true;
    	}else{
    		noNet.setVisibility(View.VISIBLE);
    		((MainActivity)getActivity()).addSnack();
    	}
		return false;
    }

	/**
	 * Only live-score results are handled. pValues is read as an Object array holding the reset
	 * flag and the page of holders; a failure, or an exception while applying the page, ends the
	 * progress without touching the list.
	 */
	ConexionUtil.EvtConexionUtil mEvtConexionUtil  = new ConexionUtil.EvtConexionUtil() {
		@Override
		public void onEvtConexionUtil(int pAction, boolean pSuccess,
				Object pValues) {
			if (pAction == WebServices.TYPE_GET_LIVESCORE){
				try {
					if (pSuccess) {
						setData( (Object[])pValues);
					}else{
						quitProgress(false);
					}
				} catch (Exception e) {quitProgress(false);}
			}
		}
	};

	/**
	 * Example: a reset returning 10 items calls resetSkips and then nextSkips, swaps in the new
	 * list and builds a new adapter. A later page with 0 items returns through quitProgress(false)
	 * and leaves skip unchanged. A reset with 0 items still goes on and replaces the list with the
	 * empty one.
	 */
	private void setData(Object[] pData){
		REFRESH = false;
		
		boolean bReset = (Boolean)pData[0];
		
		@SuppressWarnings("unchecked")
		ArrayList<ClsHolder> aData = (ArrayList<ClsHolder>)pData[1];
		
		
		if(bReset){mCategory.resetSkips();}
		
		if(aData == null || (aData.size() == 0 && !bReset)){
			quitProgress(false);
			return;
		}
		
		// Skip moves forward only when the page had items, so the next request asks for the
		// following page.
		if(aData.size() > 0){mCategory.nextSkips();}
		
		if(bReset){
			mCategory.mArticles = null;
			mCategory.mArticles = aData;
			// A new adapter is needed because the list object was replaced; the old adapter still
			// points at the previous list.
			adapter = new AdapterVertical(getActivity(),mCategory.mArticles,mEvtRecyclerView,mEvtHolderProgressBar);
			mRecyclerView.setAdapter(adapter);
		}else{
			quitProgress(true);
		}
		
		removeProgressBar();
		
		mSwipeRefreshLayout.setRefreshing(false);	
	}

		/**
		 * Each call builds a new ConexionUtil and keeps it in mConexionUtil, so cancelTask can
		 * stop it. It passes the category's current skip and take, the reset flag, the current
		 * list, the LIVESCORES cache key and the country id.
		 */
		private void request(boolean pReset){
			((MainActivity)getActivity()).cancelSnack();
			noNet.setVisibility(View.GONE);
			noResults.setVisibility(View.GONE);
			mConexionUtil = new ConexionUtil(((MainActivity)getActivity()).getPrefs());
			// -132: live score category id
			mConexionUtil.getLivescore(getActivity(), mEvtConexionUtil,mCategory.skip, mCategory.take, pReset,mCategory.mArticles,DataCache.LIVESCORES,((MainActivity)getActivity()).getMyCountry().getId());
		}

	/**
	 * pChange true redraws the list to show a new page. With false it only asks the adapter to
	 * clear its progress row, leaving the items as they were.
	 */
	private void quitProgress(boolean pChange){
		removeProgressBar();
		if(mSwipeRefreshLayout.isRefreshing()){mSwipeRefreshLayout.setRefreshing(false);}	
		adapter.saveInstanceIsNull = false;
		if(pChange)adapter.notifyDataSetChanged();
		else	   adapter.clearProgress();
		
	}

	 /**
	  * Only live-score holders react to a click: they open the detail screen with the article id
	  * under the key "id".
	  */
	 RecyclerViewP.EvtRecyclerView mEvtRecyclerView = new RecyclerViewP.EvtRecyclerView(){
		@Override
		public void onEvtRecyclerViewClick(View pView, int pPosition,Object pSender) {
			ClsHolder	ho 	=	(ClsHolder) pSender;
			if (ho.getType() == ClsHolder.TYPE_HOLDER_LIVESCORE)  {
				ClsArticle a = (ClsArticle)ho.getmClass();
				Intent in = new Intent(getActivity(), LiveScoreDetailActivity.class);
    			Bundle b  = new Bundle();
    			b.putString("id",a.getId());
    			in.putExtras(b);
    			startActivity(in);
			}
		}
		@Override
		public void onEvtRecyclerViewLongClick(View pView, int pPosition,Object pSender) {
		}

		@Override
		public void onEvtSwitch(View pView, int pPosition, Object pSender,
				boolean Status) {
			
		}
	};

		HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar = new HolderProgressBar.EvtHolderProgressBar() {
			@Override
			public void onEvtHolderProgressBar(int pAction,RecyclerView.Adapter pAdapter, Object pValues) {
				// Action 0 comes from the vertical adapter's loading row and fetches the next
				// page, with no reset and no centred spinner. The horizontal adapter's case does
				// nothing.
				if(pAction == 0){
					if(pAdapter instanceof AdapterVertical){
						refresh(false, false,false);
					}else if(pAdapter instanceof AdapterCategoryHorizontal){
						
					}
					
				}
			}
		};

		/**
		 * Being static, the category and its list outlive any one fragment; this is why onDestroy
		 * trims large lists.
		 */
		private static ClsCategory mCategory;
		
		/**
		 * With pRefresh false, skip and take come from the HOME_PAGE cache, defaulting to 0 and
		 * WebServices.TAKE when nothing is cached. With true they start at 0 and a full reload
		 * follows. An existing category is updated in place for the current country, and its list
		 * is re-initialised in both cases.
		 */
		public void refreshCountry(boolean pRefresh){
			
			ClsCountry mClsCountry = ((MainActivity)getActivity()).getMyCountry();
			
			if(pRefresh){ REFRESH = false;}
			
			int	skip	=	0;
			int	take	=	WebServices.TAKE;
			
			if(!pRefresh){
				DataCacheController mDataCacheController = new DataCacheController(getActivity());
				Integer[] params = mDataCacheController.getSkipTake(DataCache.HOME_PAGE);
				
				if(params != null){
					skip = params[0];
					take = params[1];
				}
			}
			if(mCategory == null){
				mCategory = new ClsCategory(""+mClsCountry.getId(), mClsCountry.getName(),mClsCountry.getAcronym(), skip, take, false, "");
				mCategory.setId("-132");
			}else{
				mCategory.setId("-132");
				mCategory.set_id(""+mClsCountry.getId());
				mCategory.setName(mClsCountry.getName());
				mCategory.setSefriendly(mClsCountry.getAcronym());
			}
			
			mCategory.initArticles();
			
			if(pRefresh){refresh(true, true,false);}
			
		}

		/**
		 * Only the live-score request is cancelled here; the search suggestion request is handled
		 * separately in onQueryTextChange.
		 */
		private void cancelTask(){
			try {
				if(mConexionUtil != null){mConexionUtil.cancel();}
			} catch (Exception e) {}
		}

		@Override
		public void onResume() {
			super.onResume();
			
			// The two-second wait runs on a background thread. onPostExecute runs on the main
			// thread and checks REFRESH and isAdded again, so a load that finished in the
			// meantime, or a detached fragment, skips the reload.
			if(REFRESH){
				
				// wait two seconds, then reload if a refresh is still pending
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
								try { Thread.sleep(2000);} catch (Exception e) {}
							return null;
					}
					
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							if(REFRESH && isAdded()){refreshCountry(true);}
						} catch (Exception e) {}
						
					}
				}.execute();
				
			}
		}
		
		/**
		 * Uses getView(), so it must run after the view exists, as it does from onViewCreated. It
		 * ends by closing the search box so it starts hidden.
		 */
		public void initSearchView(){
			
			mMaterialSearchView =(MaterialSearchViewTelvoria) getView().findViewById(R.id.search_view);
			mMaterialSearchView.setCursorDrawable(R.drawable.cursor_material_searchview);
			mMaterialSearchView.setOnQueryTextListener(new MaterialSearchViewTelvoria.OnQueryTextListener() {
    			@Override
    			public boolean onQueryTextSubmit(String pQuery) {
    				
    				Intent in = new Intent(getActivity(),SearchTelvoriaActivity.class);
    				Bundle bu = new Bundle();
    				bu.putString("query", pQuery);
    				in.putExtras(bu);
    				startActivity(in);
    				return false;
    			}
    			@Override
    			public boolean onQueryTextChange(String pQuery) {
    				
    				// Each keystroke cancels the previous suggestion request. An empty query sends
    				// no new request, so the old suggestions stay as they are.
    				if(mConexionUtilQuery != null){ mConexionUtilQuery.cancel();}
    				
    				if(pQuery.length() > 0){
    					mConexionUtilQuery = new ConexionUtil(((MainActivity)getActivity()).getPrefs());
    					mConexionUtilQuery.searchTags(getActivity(), mEvtConexionUtilQuery,pQuery);
    				}
    				
    				return false;
    			}
    		});
			mMaterialSearchView.setOnSearchViewListener(new MaterialSearchViewTelvoria.SearchViewListener() {
    			
    			@Override
    			public void onSearchViewShown() {
    			}
    			
    			@Override
    			public void onSearchViewClosed() {
    			}
    			
    			@Override
    			public void onItemClick(ClsSuggestion i) {
    				// Choosing a suggestion puts its text into the box with the submit flag set.
    				mMaterialSearchView.setQuery(i.getText(), true);
    			}

				@Override
				public void onBackButtonPressed() {
					
				}
    		});

			closeSearch();
		}
		
		
	    /**
	     * Returns true only when the search box was open and has now been closed.
	     */
	    public boolean closeSearch(){
	    	boolean r = false;
	    	try {
	    		if(mMaterialSearchView.isSearchOpen()){
	    			mMaterialSearchView.closeSearch();
	    			r = true;
	    		}
			} catch (Exception e) {}
	    	
	    	return r;
	    }

	    	/**
	    	 * The action code is not checked: the first element of the result is taken as the
	    	 * suggestion list, and it is applied only on success and while the search view exists.
	    	 */
	    	ConexionUtil.EvtConexionUtil mEvtConexionUtilQuery  = new ConexionUtil.EvtConexionUtil() {
	    		@Override
	    		public void onEvtConexionUtil(int pAction, boolean pSuccess,Object pValues) {
	    			Object[] o = (Object[])pValues;
	    			if(pSuccess && mMaterialSearchView != null){
	    				mMaterialSearchView.setSuggestions((ArrayList<ClsSuggestion>)o[0]);
	    			}
	    		}
	    	};
}

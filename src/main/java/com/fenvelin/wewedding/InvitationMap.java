/*
 * Lets the user pick a place on an AMap map by typing a keyword and choosing from a list of POI
 * search results, then returns the chosen place to the caller. Each text change starts a fresh POI
 * search, and only the result for the latest query fills the shared listShow. The list adapter
 * reads listShow and the selected index possition straight from the activity. Tapping a row moves
 * the camera and the single marker to that place. The finish button takes a map screenshot, stores
 * it in GolbalValue and returns the selected PoiItem as JSON with result code 1.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.view.PermissDialog;

import java.util.ArrayList;
import java.util.List;

public class InvitationMap extends AppCompatActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    /**
     * 地图对象类
     */
    private AMap aMap;
    /**
     * 地图控件
     */
    private MapView mMapView;

    /**
     * Result list; its adapter and item-click listener are attached on the first search result,
     * not in onCreate.
     */
    private ListView lv;

    private MapAdressAdapter adressAdapter;
    private MyLocationStyle myLocationStyle;
    private GeocodeSearch geocoderSearch;
    private Location myLocation;
    /**
     * Shared with MapAdressAdapter by reference, so loadAddress must change this list in place
     * rather than replace it, or the adapter would keep showing stale rows.
     */
    private List<PoiItem> listShow = new ArrayList<>();
    private EditText editText;
    private Button button;
    /**
     * Starts with a fixed province and is overwritten by the reverse-geocode callback when the
     * device location is resolved.
     */
    private String proname = "四川省";
    /**
     * At most one marker is kept: a row click destroys the previous one before adding a new one.
     */
    private Marker locationMarker;
    /**
     * Keyword of the results now shown, used by the adapter to highlight the matching part of each
     * title.
     */
    private String searchTxt = "";

    /**
     * Categories passed to every keyword search, joined with '|' so one query covers all of them.
     */
    final String type = "餐饮服务|汽车服务|科教文化服务|购物服务|公司企业|风景名胜|地名地址信息|商务住宅|汽车销售|生活服务|室内设施|体育休闲服务|通行设施|医疗保健服务|政府机构及社会团体|住宿服务";
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private Handler mHandler = new Handler();
    /**
     * Always reset to 0 by searchAddress; no other page is requested.
     */
    private int currentPage = 0;
    private Bitmap bitmapMap;
    /**
     * Index of the selected row in listShow, or -1 when nothing is selected; -1 also blocks the
     * finish button from returning a result.
     */
    private int possition = -1;

    /**
     * 监听编辑框文字改变动作
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Clearing the box only hides the clear button and starts no search, so the last results
        // stay in the list; any non-empty text starts a new search on every edit.
        @Override
        public void afterTextChanged(Editable s) {
            Log.e("TAG", "beforeTextChanged: 输入后:" + s.toString());
            String str = s.toString();
            if (TextUtils.isEmpty(str)) {
                button.setVisibility(View.INVISIBLE);

            } else {
                button.setVisibility(View.VISIBLE);
                searchAddress(str);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_map);
        lv = findViewById(R.id.lv_invitation_map_address);
        findViewById(R.id.btn_invitation_map_ret).setOnClickListener(this);
        findViewById(R.id.btn_invitation_map_finish).setOnClickListener(this);
        mMapView = findViewById(R.id.mapview_invitation_map);
        // MapView needs the saved state here; the lifecycle overrides below forward the rest of
        // the activity lifecycle to it.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        editText = findViewById(R.id.et_invitation_map_address);
        button = findViewById(R.id.btn_invitation_map_del);
        button.setOnClickListener(this);
        editText.addTextChangedListener(textWatcher);
        // Runs after the views above are bound, because loadData uses mMapView, editText and lv.
        loadData();

        // The keyboard is requested twice, once on the next layout pass and once after 500 ms, so
        // it still opens if the view was not ready for the first request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 500);

        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
        // The explanation dialog is shown at the top of the screen while the system asks for the
        // permission; it is dismissed only in onGranted, so a denial leaves it open.
        if (!XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION)) {
            final PermissDialog per = new PermissDialog(this, "权限说明：访问设备的位置权限，是为了将地图定位到您的当前位置。不授权上述权限，不影响App正常使用。");
            per.getWindow().setGravity(Gravity.TOP);
            per.show();
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .permission(Permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            per.cancel();
                        }
                    });
        }

    }

    private void loadData() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // A POI id from the caller means an existing place is being edited; its presence decides
        // whether the current location or that place drives the map.
        final String amapid = getIntent().getStringExtra("amapid");

        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//只定位一次。
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setZoomControlsEnabled(false);// 隐藏缩放按钮
        aMap.getUiSettings().setAllGesturesEnabled(false);// 禁用地图的所有手势
        // Only when no POI id was passed is the location reverse-geocoded within 100 m to set
        // proname.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {//定位回调监听
            @Override
            public void onMyLocationChange(Location location) {
                if (amapid == null) {
                    myLocation = location;
                    //逆地址解析
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()), 100, GeocodeSearch.AMAP);
                    // geocoderSearch is assigned further down in this method, before any location
                    // callback can arrive on the main thread.
                    geocoderSearch.getFromLocationAsyn(query);
                }
            }
        });

        //屏幕截图
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {

            }
        });

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only result code 1000 with a formatted address present updates proname;
                // otherwise the previous province stays.
                if (rCode == 1000) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        proname = regeocodeResult.getRegeocodeAddress().getProvince();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });

        // An id of five characters or fewer is neither looked up here nor treated as missing
        // above, so the map then shows neither a place nor a reverse-geocoded location.
        if (amapid != null && amapid.length() > 5) {
            PoiSearch poiSearch = new PoiSearch(this, null);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rCode) {

                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int rCode) {
                    Log.d("TAG", "onPoiItemSearched: " + poiItem);
                    // A failed lookup delivers no item; the box then stays empty.
                    if (rCode != AMapException.CODE_AMAP_SUCCESS) return;
                    // Setting the text fires the TextWatcher, so the place title also starts a
                    // keyword search that fills the list.
                    editText.setText("" + poiItem.getTitle());
                    editText.setSelection(poiItem.getTitle().length());
                    LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());

                    // Zoom 17 with tilt and bearing 0 gives a flat, north-up street-level view;
                    // row clicks use the same camera.
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0, 0)));
                    // Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the
                    // pin's tip marks the place.
                    locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.invitation_map_locico)).position(latLng));
                }
            });
            poiSearch.searchPOIIdAsyn(amapid);
        }

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change in scroll state, including the start of a drag, hides the keyboard so
                // it does not cover the list.
                hideInput();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * peekDecorView returns null when the window has no decor view yet, in which case there is no
     * token to hide the keyboard from and nothing is done.
     */
    protected void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Replaces query and poiSearch on each call; onPoiSearched compares against this query to drop
     * results from earlier keywords.
     */
    private void searchAddress(String keyword) {
        currentPage = 0;
        query = new PoiSearch.Query(keyword, type);
        // keyWord表示搜索字符串，
        // type表示poi搜索类型，可以为空字符串，
        // 也可以按照分类搜索，
        // 传入中文分类名，
        // 或者传入分类代码。
        // 可以参考官方的POI分类编码表。


        //分页查询。默认第一页。
        //设置每页最多返回多少条poiitem
        query.setPageSize(20);
        //设置查第一页
        query.setPageNum(currentPage);
        // Results are not restricted to one city, and the query names no city.
        query.setCityLimit(false);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_invitation_map_ret:
                finish();
                break;
            case R.id.btn_invitation_map_finish:
                // The result is sent only from inside the screenshot callback, so the bitmap is
                // stored before the caller resumes; with no row selected the screenshot is taken
                // but the activity stays open.
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        bitmapMap = bitmap;
                        if (possition >= 0) {
                            GolbalValue.setBitmapAmap(bitmapMap);
                            Intent intent = new Intent();
                            // The selected PoiItem is serialised with the shared Gson instance,
                            // and the caller gets it under "map" with result code 1.
                            intent.putExtra("map", OkHttpManager.mGson.toJson(listShow.get(possition)));
                            setResult(1, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {

                    }
                });


                break;
            case R.id.btn_invitation_map_del:
                // Empty text triggers the TextWatcher, which hides this button.
                editText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Copies the new results into the field list, which the adapter already holds, records the
     * keyword for highlighting and clears the selection, since the old index may not fit the new
     * list.
     */
    private void loadAddress(List<PoiItem> listShow, String keyword) {
        Log.d("TAG", "loadAddress: " + listShow.size() + "   " + keyword);
        this.listShow.clear();
        this.listShow.addAll(listShow);
        this.searchTxt = keyword;
        possition = -1;


        if (adressAdapter == null) {
            adressAdapter = new MapAdressAdapter(InvitationMap.this, this.listShow);
            lv.setAdapter(adressAdapter);
            // Registered once together with the adapter; later result sets reuse it because it
            // reads listShow through the activity.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    possition = position;
                    // Redraws the rows so the check mark moves to the tapped row.
                    adressAdapter.notifyDataSetChanged();
                    LatLng latLng = new LatLng(InvitationMap.this.listShow.get(position).getLatLonPoint().getLatitude(), InvitationMap.this.listShow.get(position).getLatLonPoint().getLongitude());

                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0, 0)));
                    if (locationMarker != null) {
                        locationMarker.destroy();
                        locationMarker = null;
                    }
                    locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.invitation_map_locico)).position(latLng));


                }
            });
        } else {
            // The adapter already holds this.listShow, so a refresh is enough to show the new
            // contents.
            adressAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds PoiItem rows to the item layout, reading searchTxt and possition from the enclosing
     * activity for highlighting and the check mark.
     */
    class MapAdressAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<PoiItem> liststr;
        private Activity activity;
        public MapAdressAdapter(InvitationMap context, List<PoiItem> list) {
            layoutInflater = LayoutInflater.from(context);
            this.liststr = list;
            activity = context;
        }

        @Override
        public int getCount() {
            return liststr.size();
        }

        @Override
        public Object getItem(int position) {
            return liststr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.invitation_map_item, null);
                holder.tvName = view.findViewById(R.id.tv_invitation_map_item_name);
                holder.tvDesc = view.findViewById(R.id.tv_invitation_map_item_desc);
                holder.imCheck = view.findViewById(R.id.im_invitation_map_check);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String name = liststr.get(position).getTitle();
            // Only the first match is coloured; for example, title "Grand Hotel" with keyword
            // "Hotel" gives matchStart 6 and a span over 6 to 11, while an empty keyword gives a
            // zero-length span at 0.
            int matchStart = name.indexOf(searchTxt);
            if (matchStart >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                ForegroundColorSpan span = new ForegroundColorSpan(activity.getColor(R.color.new_color_o));
                builder.setSpan(span, matchStart, matchStart + searchTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvName.setText(builder);
            } else {
                holder.tvName.setText(name);
            }

            String desc = "";
            // A distance of 0 or less is left out, so a row reads for example "350米 | " followed
            // by city and snippet, or just city and snippet.
            if (liststr.get(position).getDistance() > 0) {
                desc = liststr.get(position).getDistance() + "米 | ";
            }
            desc += liststr.get(position).getCityName() + liststr.get(position).getSnippet();
            holder.tvDesc.setText(desc);
            // Reads the activity's selected index, so only the selected row shows the check image.
            if (possition == position) {
                holder.imCheck.setVisibility(View.VISIBLE);
            } else {
                holder.imCheck.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvDesc;
            ImageView imCheck;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Each keystroke issues its own query; if the result for "a" arrives after "ab"
                // was typed, it no longer matches the current query and is ignored, so older
                // results never overwrite newer ones.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    Log.d("TAG", "onPoiSearched: " + query.getQueryString()); //得到此结果的关键字
                    // Passes the query's keyword, not the text box, so highlighting matches the
                    // results actually shown.
                    loadAddress(poiResult.getPois(), query.getQueryString());
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }


}

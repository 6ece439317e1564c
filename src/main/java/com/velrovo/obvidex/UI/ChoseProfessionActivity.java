/*
 * Lets the user pick an industry, either from a two-level list fetched from the server or from a
 * grid of industries the server returns for the current user, and then opens
 * SurroudBuildingActivity with the chosen industry_id and finishes. onCreate starts two POST
 * requests on one Volley queue. The first fills the root list and, through rebuildSecondListView,
 * the child list from the raw JSON kept in finalJsonString. The second fills the grid or shows a
 * placeholder text. Choices are written to the profession SharedPreferences under profession_name,
 * industry_name and industry_id.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.adapter.ChildProfessionAdapter;
import com.velrovo.obvidex.adapter.ListAdapter;
import com.velrovo.obvidex.adapter.ProfessGridViewOfSelectedAdapter;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseProfessionActivity extends Activity {
	private ListView rootListView;
	private ListView secondlevelListView;
	private GridView gridView;
	/**
	 * Root entries, one map per item of the response's data array, each holding only the display
	 * name under rootText; positions match the root ListView.
	 */
	private ArrayList<Map<String, String>> rootList;
	/**
	 * Children of the currently selected root, each map holding rootText and industry_id; cleared
	 * and refilled on every rebuild.
	 */
	private ArrayList<Map<String, String>> secondList;
	/**
	 * Industries for the grid, keyed industry_id and industry_name, appended to by the second
	 * request.
	 */
	private ArrayList<Map<String, String>> industryList;
	private RequestQueue queue;
	private String finalIndustryId;
	/**
	 * Raw body of the first response, kept so each root click can reparse it instead of fetching
	 * again.
	 */
	private String finalJsonString;
	private int rootPosition;
	/**
	 * Child JSON array of the most recently rebuilt root; the child click listener reads it at
	 * click time, so its positions line up with secondList.
	 */
	private JSONArray array2;
	private SharedPreferences preferences;
	/**
	 * Editor of the profession preferences; it stays null until initView runs.
	 */
	private Editor editor;
	private ListAdapter listViewAdapter;
	private ProgressDialog dialog;
	private TextView selectedProfessionTitle;
	private TextView no_selected_professionText;
	private MyObviDexApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全面屏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before content is added, so the layout is set only
		// after requestWindowFeature.
		setContentView(R.layout.select_profession_activity);
		//启动加载进度框
		dialog = new ProgressDialog(this, 0);
		dialog.setCancelable(false);
		dialog.setMessage(("正在加载..."));
		dialog.show();
		// initView creates editor and queues both requests, so it must run before the commit
		// below. Volley delivers responses on the main thread after onCreate returns, so this
		// default name is written before any root click can replace it.
		initView();
		//设置默认行业的名字
		editor.putString("profession_name", "个人宣传");
		editor.commit();
	}

	private void initView() {
		application=(MyObviDexApplication) getApplication();
		rootList = new ArrayList<Map<String, String>>();
		secondList = new ArrayList<Map<String, String>>();
		industryList = new ArrayList<Map<String, String>>();
		// One queue serves both requests, and their responses may arrive in either order.
		queue = Volley.newRequestQueue(this);
		rootListView = (ListView) findViewById(R.id.select_profession_listview1);
		secondlevelListView = (ListView) findViewById(R.id.select_profession_listview2);
		gridView=(GridView) findViewById(R.id.selected_profession_gridview);
		preferences = getApplicationContext().getSharedPreferences(
				"profession", MODE_PRIVATE);
		selectedProfessionTitle=(TextView) findViewById(R.id.dadadad);
		no_selected_professionText=(TextView)findViewById(R.id.no_selected_professiontextview);
		editor = preferences.edit();
		getInformationFromNet();
		getProfessionSelected();
	}

	/**
	 * Parses finalJsonString again, takes the child array of the root at position, and rebuilds
	 * the second list with a new adapter and click listener. It must only run after the first
	 * response has set finalJsonString. On a JSONException the list stays empty because it is
	 * cleared first. The returned value is whatever an earlier child click stored in
	 * finalIndustryId, or null if none has happened, since the listener set here runs only later.
	 */
	private String rebuildSecondListView(int position) {
		secondList.clear();
		try {
			// 每次换成新的二级列表先清空二级列表
			JSONObject jsonObject = new JSONObject(finalJsonString);
			JSONArray array = jsonObject.getJSONArray("data");
			// 将网络返回的JsonArray解析,实例化JSONObject，得到child的Json数组
			JSONObject jsonObject2 = (JSONObject) array.get(position);
			array2 = jsonObject2.getJSONArray("child");
			for (int i = 0; i < array2.length(); i++) {
				JSONObject jsonObject3 = array2.getJSONObject(i);
				Log.e("行业子菜单：" + jsonObject3.get("industry_name"));
				Map<String, String> map2 = new HashMap<String, String>();
				String industryName = jsonObject3.getString("industry_name");
				map2.put("rootText", industryName);
				map2.put("industry_id", jsonObject3.getString("industry_id"));
				secondList.add(map2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new adapter replaces the old one on each rebuild, so any highlighted child is dropped
		// when the root changes.
		final ChildProfessionAdapter adapter = new ChildProfessionAdapter(this, secondList);
		secondlevelListView.setAdapter(adapter);
		secondlevelListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							Log.e("返回industry_id"
									+ array2.getJSONObject(position).get(
											"industry_id"));
							finalIndustryId = array2
									.getJSONObject(position).get("industry_id")
									.toString();
							adapter.setSelectedPositon(position);
							adapter.notifyDataSetChanged();
							// The id goes into the intent extra and, with its display name, into
							// preferences; finish then removes this screen from the back stack.
							Intent intent = new Intent();
							intent.putExtra("industry_id", finalIndustryId);
							editor.putString("industry_name",secondList.get(position).get("rootText"));
							editor.putString("industry_id", finalIndustryId);
							editor.commit();
							Log.e(preferences.getString("industry_name", "industry_name默认值"));
							intent.setClass(ChoseProfessionActivity.this,
									SurroudBuildingActivity.class);
								startActivity(intent);
								finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		return finalIndustryId;
	}
	private void getInformationFromNet() {
		String requestUrl = "http://api.example/index.php?s=/home/Ajaxiosindustry/ios_getallindustry/";
		UtfRequest request = new UtfRequest(Method.POST, requestUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Stored before parsing so later root clicks can rebuild the children from
						// it.
						finalJsonString = response;
						dialog.dismiss();
						Toast.makeText(ChoseProfessionActivity.this, "访问成功", 200)
								.show();
						try {
							JSONObject jsonObject = new JSONObject(finalJsonString);
							// json的一级list
							JSONArray array = jsonObject.getJSONArray("data");
							// Only industry_name is kept for each root; children are read later
							// from finalJsonString by the same index.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) array.get(i);

								Map<String, String> map = new HashMap<String, String>();
								map.put("rootText", (String) jsonObject2.get("industry_name"));
								rootList.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						listViewAdapter = new ListAdapter(
								ChoseProfessionActivity.this, rootList);
						rootListView.setAdapter(listViewAdapter);
						// Shows the first root's children before any root is clicked; with an
						// empty data array the parse fails and the child list stays empty.
						rebuildSecondListView(0);
						rootListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// A root click stores its name as profession_name,
										// highlights the row and swaps the child list, but stays
										// on this screen.
										editor.putString("profession_name", rootList.get(position).get("rootText"));
										editor.commit();
										Log.e(preferences.getString("profession_name", "profession_name默认值"));
										rootPosition = position;
										listViewAdapter.setSelectedPositon(rootPosition);
										listViewAdapter.notifyDataSetChanged();
										Log.e("第" + rootPosition + "行");
										rebuildSecondListView(rootPosition);
									}
								});
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						Toast.makeText(ChoseProfessionActivity.this, "访问失败", 200)
								.show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// region_id is the constant passed through RSAEncrypt.encryptByPrivate; Volley
				// calls getParams when it builds the POST body.
				params.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				return params;
			}

		};
		queue.add(request);
	}

	/**
	 * Asks the server for the user's industries. A status of 1 with a non-empty data array fills
	 * the grid, while any other status, an empty array or a network error hides the grid and its
	 * title and shows the placeholder text instead. A JSON parse error changes no view.
	 */
	private void getProfessionSelected() {
		String requestUrl = "https://api.example/index.php?s=/home/Ajaxioscart/getcommonindustry/";
		UtfRequest request=new UtfRequest(Method.POST, requestUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					String status=jsonObject.getString("status");
					JSONArray array=jsonObject.optJSONArray("data");
					if(status.equals("1")){
						Log.e(response);
						if(array.length()>0){
							for(int i=0;i<array.length();i++){
								Map<String, String> map=new HashMap<String, String>();
								map.put("industry_id", array.getJSONObject(i).getString("industry_id"));
								map.put("industry_name", array.getJSONObject(i).getString("industry_name"));
								industryList.add(map);
								Log.e(array.getJSONObject(i).getString("industry_id"));	
							}
							ProfessGridViewOfSelectedAdapter myGridViewAdapter=new ProfessGridViewOfSelectedAdapter(ChoseProfessionActivity.this, industryList);
							gridView.setAdapter(myGridViewAdapter);
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
									// Unlike a child click, a grid click passes only industry_id
									// and writes nothing to preferences.
									Intent intent=new Intent();
									intent.putExtra("industry_id", industryList.get(position).get("industry_id"));
									intent.setClass(ChoseProfessionActivity.this,SurroudBuildingActivity.class);
									startActivity(intent);
									finish();
								}
							});	
							}else {
								gridView.setVisibility(View.INVISIBLE);
								selectedProfessionTitle.setVisibility(View.INVISIBLE);
								no_selected_professionText.setVisibility(View.VISIBLE);
							}				
						}else {
							gridView.setVisibility(View.INVISIBLE);
							selectedProfessionTitle.setVisibility(View.INVISIBLE);
							no_selected_professionText.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(ChoseProfessionActivity.this, "访问失败", 200).show();
					gridView.setVisibility(View.INVISIBLE);
					selectedProfessionTitle.setVisibility(View.INVISIBLE);
					no_selected_professionText.setVisibility(View.VISIBLE);
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("region_id", RSAEncrypt.encryptByPrivate("358"));
					// Adds the current user's id from the application object, encrypted the same
					// way as region_id.
					params.put("user_id",RSAEncrypt.encryptByPrivate(application.getUser_id()));
					return params;
				}

			};
			queue.add(request);
		}

	}

/*
 * Shows one of two privacy disclosure tables, chosen by the boolean isSdk intent extra: a
 * five-column table of data items, or a six-column table of SDK entries whose last cell is a
 * tappable link. onCreate fills listTemp through initData or initSdkData. Each of those also shows
 * its own table and hides the other. initTable then inflates one row per entry and attaches it to
 * the matching table. isSdk must be set before both steps, because initTable branches on it again.
 */
package com.fenvelin.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvelin.ecard.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAgreement extends Activity {

	/**
	 * Table for the non-SDK rows; only initData makes it visible.
	 */
	private TableLayout tableLayout;
	/**
	 * Table for the SDK rows; only initSdkData makes it visible, so after onCreate exactly one of
	 * the two tables is shown.
	 */
	private TableLayout tableLayouts;
	private boolean isSdk = false;
	/**
	 * Rows waiting to be rendered, each a list of cell strings in column order. Non-SDK rows have
	 * five cells and SDK rows have six; initTable reads index 5 only in SDK mode.
	 */
	private List<List<String>> listTemp = new ArrayList<List<String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_agreement);
		tableLayout = findViewById(R.id.table_privacy_content);
		tableLayouts = findViewById(R.id.table_privacy_contents);
		findViewById(R.id.btn_privacy_agree_ret).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra defaults to true, so a caller that passes nothing gets the SDK table;
		// only an explicit false shows the data-item table.
		isSdk = getIntent().getBooleanExtra("isSdk", true);
		if(isSdk) {
			initSdkData();
		} else {
			initData();
		}
		// Must run after initData or initSdkData, because it only renders what they put into
		// listTemp.
		initTable();
	}
	/**
	 * Builds the non-SDK rows. initTable puts each row's five strings, in order, into the title,
	 * content, msg, states and value text views. The fifth string is empty in every row here, and
	 * no sixth exists, which is fine because the url cell is read only when isSdk is true.
	 */
	private void initData() {
		tableLayout.setVisibility(View.VISIBLE);
		tableLayouts.setVisibility(View.GONE);
		List<String> listk = new ArrayList<String>();
		listk.add("IMEI");
		listk.add("安全运行与风险验证、内容推荐");
		listk.add("安全运行与风险验证、内容推荐");
		listk.add("未收集");
		listk.add("");
		listTemp.add(listk);
		List<String> listh = new ArrayList<String>();
		listh.add("获取网络状态");
		listh.add("检测网络状态，保证服务质量");
		listh.add("弱网与网络环境变化");
		listh.add("未收集");
		listh.add("");
		listTemp.add(listh);
		List<String> listaa = new ArrayList<String>();
		listaa.add("WIFI");
		listaa.add("获取WIFI状态");
		listaa.add("弱网与网络环境变化");
		listaa.add("未收集");
		listaa.add("");
		listTemp.add(listaa);
		List<String> listd = new ArrayList<String>();
		listd.add("SDK版本");
		listd.add("兼容性判断");
		listd.add("APP功能兼容性判断");
		listd.add("未收集");
		listd.add("");
		listTemp.add(listd);
		List<String> liste = new ArrayList<String>();
		liste.add("IP地址");
		liste.add("安全运行与风险验证、内容推荐");
		liste.add("安全运行与风险验证、内容推荐");
		liste.add("未收集");
		liste.add("");
		listTemp.add(liste);
		List<String> listf = new ArrayList<String>();
		listf.add("设备制造商");
		listf.add("兼容性判断");
		listf.add("APP功能兼容性判断");
		listf.add("未收集");
		listf.add("");
		listTemp.add(listf);
		List<String> listg = new ArrayList<String>();
		listg.add("网络运营商");
		listg.add("登录");
		listg.add("使用一键登录");
		listg.add("未收集");
		listg.add("");
		listTemp.add(listg);
		List<String> listi = new ArrayList<String>();
		listi.add("支付账号");
		listi.add("购买商品和服务时进行支付");
		listi.add("购买商品和服务时进行支付");
		listi.add("未收集");
		listi.add("");
		listTemp.add(listi);
		List<String> listj = new ArrayList<String>();
		listj.add("客服通讯记录");
		listj.add("客服和售后沟通");
		listj.add("客服和售后沟通");
		listj.add("未收集");
		listj.add("");
		listTemp.add(listj);
		List<String> listl = new ArrayList<String>();
		listl.add("地理位置");
		listl.add("内容推荐\\内容发布\\安全运行与风险验证");
		listl.add("根据用户所在的位置推荐附近门店、社区内容根据地理位置精准推荐");
		listl.add("未收集");
		listl.add("");
		listTemp.add(listl);
		List<String> listm = new ArrayList<String>();
		listm.add("账号");
		listm.add("创建账户、登录");
		listm.add("创建账户、登录");
		listm.add("1条");
		listm.add("");
		listTemp.add(listm);
	}
	/**
	 * Builds the SDK rows with six strings each. The first five fill the same text views as in
	 * initData; the sixth is a link that initTable shows in the url view and opens on tap. Rows
	 * are rendered independently, so repeated provider names are allowed.
	 */
	void initSdkData() {
		tableLayout.setVisibility(View.GONE);
		tableLayouts.setVisibility(View.VISIBLE);
		List<String> listnes = new ArrayList<String>();
		listnes.add("中移互联网有限公司");
		listnes.add("移动");
		listnes.add("设备信息、网络设备硬件地址、网络信息");
		listnes.add("一键登录");
		listnes.add("SDK本机采集");
		listnes.add("http://dev.10086.cn/docInside?contentId=10000009826805");
		listTemp.add(listnes);
		List<String> listnesd = new ArrayList<String>();
		listnesd.add("中国电信股份有限公司");
		listnesd.add("电信");
		listnesd.add("网络信息、读取手机状态");
		listnesd.add("一键登录");
		listnesd.add("SDK本机采集");
		listnesd.add("https://e.189.cn/legalStatement.jsp");
		listTemp.add(listnesd);
		List<String> listnesf = new ArrayList<String>();
		listnesf.add("中国联通网络信息集团有限公司");
		listnesf.add("联通");
		listnesf.add("网络信息、读取手机状态");
		listnesf.add("一键登录");
		listnesf.add("SDK本机采集");
		listnesf.add("http://m.client.10010.com/mobileService/tuwenhunpai/notice_1527478459203.html");
		listTemp.add(listnesf);
		List<String> listneg = new ArrayList<String>();
		listneg.add("高德软件有限公司");
		listneg.add("高德地图");
		listneg.add("网络信息、地理位置、读取存储（信息、媒体和其他文件）权限、设备传感器信息");
		listneg.add("门店定位");
		listneg.add("SDK本机采集");
		listneg.add("https://lbs.amap.com/pages/privacy/");
		listTemp.add(listneg);
		List<String> listneh = new ArrayList<String>();
		listneh.add("高德软件有限公司");
		listneh.add("高德定位");
		listneh.add("地图位置（包含在后台状态下收集）、谁被信息、网络设备硬件地址、网络信息、读取存储（信息、媒体和其他文件）权限");
		listneh.add("帮助用户寻找附近门店时提供帮助");
		listneh.add("SDK本机采集");
		listneh.add("https://lbs.amap.com/pages/privacy/");
		listTemp.add(listneh);
		List<String> listnei = new ArrayList<String>();
		listnei.add("支付宝（中国）网络技术有限公司");
		listnei.add("支付宝");
		listnei.add("设备信息、网络设备地址、网络信息、读取存储（信息、媒体和其他文件）权限、读取手机状态");
		listnei.add("支持支付宝支付");
		listnei.add("SDK本机采集");
		listnei.add("https://opendocs.alipay.com/open/54");
		listTemp.add(listnei);
		List<String> listnek = new ArrayList<String>();
		listnek.add("深圳市腾讯计算机系统有限公司");
		listnek.add("微信开放平台");
		listnek.add("/");
		listnek.add("支持微信授权登陆场景和支付场景");
		listnek.add("SDK本机采集");
		listnek.add("https://open.weixin.qq.com/cgi-bin/frame?t=news/protocol_developer_tmpl");
		listTemp.add(listnek);
		List<String> listnel = new ArrayList<String>();
		listnel.add("百度在线网络技术（北京）有限公司");
		listnel.add("百度统计");
		listnel.add("用于进行各功能的使用量、版本覆盖率等有助开发者、运营人员改善服务的数据监测，并且已做脱敏处理");
		listnel.add("数据统计");
		listnel.add("SDK本机采集");
		listnel.add("https://tongji.baidu.com/web/help/article?id=330&type=0");
		listTemp.add(listnel);
	}
	/**
	 * Renders listTemp in list order. Each pass inflates a fresh item layout with no parent, takes
	 * the TableRow out of it and attaches it to the table for the current mode. In non-SDK mode
	 * the url view keeps its layout visibility; only SDK rows make it visible.
	 */
	void initTable() {
		for(int i = 0; i < listTemp.size(); i++) {
			View views = LayoutInflater.from(this).inflate(R.layout.privacy_agreement_item, null);
			TableRow tablerow = views.findViewById(R.id.tablerow_privacy_content);
			// Stripes alternate by index: row 0 is #eeeeee, row 1 is #dddddd and row 2 is #eeeeee
			// again, so the first row is always the lighter shade.
			tablerow.setBackgroundColor(Color.parseColor(i % 2 == 0 ? "#eeeeee" : "#dddddd"));
			TextView privacy_title = views.findViewById(R.id.tv_privacy_item_title);
			TextView privacy_content = views.findViewById(R.id.tv_privacy_item_content);
			TextView privacy_msg = views.findViewById(R.id.tv_privacy_item_msg);
			TextView privacy_state = views.findViewById(R.id.tv_privacy_item_states);
			TextView privacy_value = views.findViewById(R.id.tv_privacy_item_value);
			TextView privacy_url = views.findViewById(R.id.tv_privacy_item_url);
			privacy_title.setText(listTemp.get(i).get(0));
			privacy_content.setText(listTemp.get(i).get(1));
			privacy_msg.setText(listTemp.get(i).get(2));
			privacy_state.setText(listTemp.get(i).get(3));
			privacy_value.setText(listTemp.get(i).get(4));
			if(!isSdk) {
				tableLayout.addView(tablerow);
			} else {
				privacy_url.setVisibility(View.VISIBLE);
				privacy_url.setText(listTemp.get(i).get(5));
				// Held in an effectively final local because the anonymous listener cannot capture
				// the changing loop index i; each listener therefore keeps its own row's link.
				String url = listTemp.get(i).get(5);
				privacy_url.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Hands the link to whatever app handles ACTION_VIEW for it; this screen
						// stays underneath in the back stack.
						Uri uri = Uri.parse(url);  
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
				tableLayouts.addView(tablerow);
			}
				
		}
				
	}
}

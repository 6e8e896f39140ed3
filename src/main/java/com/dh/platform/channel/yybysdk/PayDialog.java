/*
 * Builds a purchase dialog in code, with no layout resource: a title, the product price, the
 * account balance with a refresh link, and a pay button, stacked in a white vertical panel. Values
 * given to newInstance travel through the fragment arguments into fields in onCreate, and
 * onCreateView then draws them. setPrice and changeBalance store a value first and redraw only
 * once the matching view exists, so they may be called before or after the view is built. Pay
 * taps, refresh taps and dialog cancellation go to optional listeners that the caller registers
 * through setters; with no listener set, the event is ignored.
 */
package com.dh.platform.channel.yybysdk;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

/**
 * 购买商品对话框
 */
public class PayDialog extends DialogFragment {

	private TextView tv_name; // 产品名字
	private TextView tv_price; // 商品价格
	private TextView tv_balance;// 余额
	private TextView tv_refresh;// 刷新余额
	private Button btn_pay;// 支付按钮
	/**
	 * Taken from the inflater in onCreateView and used to build every child view, so it is null
	 * until the view has been created.
	 */
	private Context context;

	// 刷新
	public interface OnRefreshButtonClicked {
		abstract void onRefresh();
	}

	// 支付
	public interface OnPayButtonClicked {
		abstract void onPay();
	}

	// 取消dialog
	public interface OnCancelListener {
		abstract void onCancel();
	}

	/**
	 * Stored by setCallback and cleared by dismissDialog.
	 */
	private IDHSDKCallback mCallback;
	private String proName = "";
	private String proPrice = "";
	/**
	 * Balance text as last given to changeBalance; the default "0" is drawn as 0元 when the view is
	 * first built, and any value here must parse as an integer.
	 */
	private String balance = "0";

	private OnRefreshButtonClicked onRefreshButtonClicked = null;
	private OnPayButtonClicked onPayButtonClicked = null;
	private OnCancelListener onCancelListener = null;

	/**
	 * Packs the name and price into the fragment arguments so that onCreate can read them back,
	 * also when the system recreates the fragment; the price stays text and is shown as given,
	 * e.g. "6" is drawn as 6元.
	 */
	public static PayDialog newInstance(String proName, String proPrice) {
		PayDialog fragment = new PayDialog();
		Bundle bundle = new Bundle();
		bundle.putString("proName", proName);
		bundle.putSerializable("proPrice", proPrice);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使对话框切换屏幕方向时能够保持原有状态
		setRetainInstance(true);

		// Arguments are absent when the fragment is created without newInstance, and the fields
		// then keep their empty defaults.
		Bundle bundle = getArguments();
		if (bundle != null) {
			proName = bundle.getString("proName", "");
			proPrice = bundle.getString("proPrice", "");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置无标题
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 让dialog的window透明
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		context = inflater.getContext();
		// Sizes are set in dp and converted to pixels: at density 1.5, 20 dp gives 30 px and 240
		// dp gives 360 px.
		int distance_content = dip2px(inflater.getContext(), 20);// 面板边缘距离
		int distance_total = dip2px(inflater.getContext(), 240);// 总宽度
		LayoutParams layoutParamsRoot = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsRoot.gravity = Gravity.CENTER;
		LinearLayout layoutRoot = new LinearLayout(inflater.getContext());
		layoutRoot.setLayoutParams(layoutParamsRoot);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		layoutRoot.setBackgroundResource(android.R.color.white);
		layoutRoot.setPadding(distance_content, distance_content,
				distance_content, distance_content);

		// 商品购买
		LayoutParams layoutParamsTvTitle = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsTvTitle.gravity = Gravity.CENTER_HORIZONTAL;
		TextView tv_title = new TextView(context);
		tv_title.setGravity(Gravity.START);
		tv_title.setPadding(0, distance_content / 2, 0, distance_content / 4);
		tv_title.setTextSize(20);
		tv_title.setText(Html.fromHtml("<font color='#5785B3'>购买商品</font>"));
		layoutRoot.addView(tv_title, layoutParamsTvTitle);

		LayoutParams layoutParamsTvPrice = new LayoutParams(distance_total,
				LayoutParams.WRAP_CONTENT);

		// 商品价格
		tv_price = new TextView(context);
		tv_price.setGravity(Gravity.START);
		tv_price.setTextSize(14);
		tv_price.setPadding(0, distance_content / 4, 0, distance_content / 4);
		// Runs after tv_price exists, so the stored price is drawn even if setPrice was called
		// earlier and could then only update the field.
		setPrice(proPrice);
		layoutRoot.addView(tv_price, layoutParamsTvPrice);

		// 余额&刷新
		LayoutParams layoutParamsBalance = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsBalance.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout layoutBalance = new LinearLayout(context);
		layoutBalance.setLayoutParams(layoutParamsBalance);
		layoutBalance.setOrientation(LinearLayout.HORIZONTAL);

		// The balance text and the refresh link share these params, so each gets half the panel
		// width, e.g. 180 px at density 1.5.
		LayoutParams layoutParamsTvBalance = new LayoutParams(distance_total / 2,
				LayoutParams.WRAP_CONTENT);
		layoutParamsTvPrice.gravity = Gravity.CENTER_VERTICAL;
		tv_balance = new TextView(context);
		tv_balance.setGravity(Gravity.START);
		tv_balance.setTextSize(14);
		tv_balance.setSingleLine(true);
		tv_balance.setPadding(0, distance_content / 4, 0, distance_content / 4);
		// Redraws the stored balance, so a value passed to changeBalance before the view existed
		// still appears.
		changeBalance(balance);
		layoutBalance.addView(tv_balance, layoutParamsTvBalance);

		tv_refresh = new TextView(context);
		tv_refresh.setGravity(Gravity.START);
		tv_refresh.setTextSize(14);
		tv_refresh.setPadding(0, distance_content / 4, 0, distance_content / 4);
		tv_refresh.setText(Html.fromHtml("<font color='#5785B3'>刷新余额</font>"));
		layoutBalance.addView(tv_refresh, layoutParamsTvBalance);
		layoutRoot.addView(layoutBalance, layoutParamsBalance);

		// 支付
		LayoutParams layoutParamsBtnPay = new LayoutParams(distance_total,
				LayoutParams.WRAP_CONTENT);
		layoutParamsBtnPay.topMargin = distance_content / 2;
		layoutParamsBtnPay.gravity = Gravity.CENTER;
		btn_pay = new Button(context);
		btn_pay.setGravity(Gravity.CENTER);
		btn_pay.setTextSize(16);
		btn_pay.setBackgroundColor(Color.parseColor("#5785B3"));
		btn_pay.setText(Html.fromHtml("<font color='#FFFFFF'>购买道具</font>"));
		layoutRoot.addView(btn_pay, layoutParamsBtnPay);
		// The tap is only forwarded and the dialog stays open, so the pay listener decides when to
		// close it.
		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onPayButtonClicked) {
					onPayButtonClicked.onPay();
				}
			}
		});
		tv_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onRefreshButtonClicked) {
					onRefreshButtonClicked.onRefresh();
				}
			}
		});

		return layoutRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs when the user cancels the dialog, e.g. with the back key; dismissDialog closes it
		// through dismiss, which does not pass through here, so the cancel listener is not told.
		Log.d("支付dialog关闭");
		if (null != onCancelListener) {
			onCancelListener.onCancel();
		}
	}

	/**
	 * 显示
	 */
	public void showDialog(FragmentManager fragMgr, String tag) {
		show(fragMgr, tag);
	}

	/**
	 * 关闭
	 */
	public void dismissDialog() {
		// After closing, the stored SDK callback is dropped so the fragment no longer holds it.
		dismiss();
		if (null != mCallback) {
			mCallback = null;
		}
	}

	/**
	 * 更改余额
	 */
	public void changeBalance(String balance) {
		// The field is set before the view check, so the value survives until onCreateView draws
		// it.
		this.balance = balance;
		if (null != tv_balance) {
			// Integer division by 10 drops the remainder: "125" is shown as 12元. Text that is not
			// an integer, or null, makes Integer.valueOf throw NumberFormatException.
			tv_balance.setText(Html
					.fromHtml("<font color='#5785B3'>账户余额: </font>"
							+ "<font color='#ff0000'>"
							+ Integer.valueOf(balance) / 10 + "元" + "</font>"));
		}
	}

	public void setProName(String proName) {
		this.proName = proName;
		if (null != tv_name) {
			tv_name.setText(Html.fromHtml("<font color='#5785B3'>商品名称: </font>"
					+ "<font color='#ff0000'>" + proName + "</font>"));
		}
	}

	public void setPrice(String price) {
		this.proPrice = price;
		// The price is drawn exactly as given with 元 appended, with no scaling, unlike the
		// balance.
		if (null != tv_price) {
			tv_price.setText(Html
					.fromHtml("<font color='#5785B3'>商品价格: </font>"
							+ "<font color='#ff0000'>" + proPrice + "元"
							+ "</font>"));
		}
	}

	public void setCallback(IDHSDKCallback callback) {
		this.mCallback = callback;
	}

	/** 根据手机的分辨率从 dip 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 2.0 is 40 +
		// 0.5 = 40.5, giving 40.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 45 px at density 1.5 is 30 + 0.5, giving 30.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Each of these setters replaces any earlier listener, and passing null stops forwarding for
	 * that event.
	 */
	public void setOnRefreshButtonClicked(
			OnRefreshButtonClicked onRefreshButtonClicked) {
		this.onRefreshButtonClicked = onRefreshButtonClicked;
	}

	public void setOnPayButtonClicked(OnPayButtonClicked onPayButtonClicked) {
		this.onPayButtonClicked = onPayButtonClicked;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}
}

/*
 * Recharge screen for the account stored under "username" in the "personal" preferences. pay asks
 * Billing to buy "vip" and redeem passes the trimmed voucher code; both results go to done, which
 * on true toasts success and closes, and on false shows a SchoDialog with the given message and
 * keeps the screen open.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.billing.Billing;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;

/**
 * 充值中心: the account named in the prefs (Login keeps it there when the trial is over) buys
 * membership or redeems a voucher.
 */
public class VoucherCenterActivity extends BaseActivity {
	private String account;
	private EditText etVoucher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_center);
		// With nothing stored the account is the empty string, and that is what Billing receives.
		account = getSharedPreferences("personal", MODE_PRIVATE).getString("username", "");
		((TextView) findViewById(R.id.tv_account)).setText("账号：" + account);
		etVoucher = (EditText) findViewById(R.id.et_voucher);
	}

	public void pay(View view) {
		done(Billing.pay(account, "vip"), "支付未完成，请重新尝试");
	}

	public void redeem(View view) {
		done(Billing.redeem(account, etVoucher.getText().toString().trim()), "兑换码无效");
	}

	private void done(boolean paid, String failure) {
		if (paid) {
			ToastUtil.show(this, "充值成功");
			finish();
		} else {
			new SchoDialog(this, 1, failure).show();
		}
	}

	public void back(View view) {
		finish();
	}
}

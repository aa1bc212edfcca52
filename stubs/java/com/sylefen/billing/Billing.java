package com.sylefen.billing;

/**
 * Stand-in for the payment service behind the recharge screen, which can't be had: it takes no
 * money and passes no voucher, so every purchase and every voucher answers unpaid.
 */
public class Billing {

	/** Buys the plan for the account; true once paid. */
	public static boolean pay(String account, String plan) {
		return false;
	}

	/** Redeems a voucher code for the account; true once paid. */
	public static boolean redeem(String account, String code) {
		return false;
	}
}

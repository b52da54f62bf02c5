package org.cocos2dx.lib.linecocos.billing.model;

/**
 * The shop server's answer to a charge reservation, read with Gson:
 * {"result":{"status","orderId","confirmAddr"}}.
 */
public class BillingReserveResult {

	/**
	 * Gson fills these by field name, so renaming a field stops it being read. A missing value
	 * stays null, or 0 for status.
	 */
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private int status;
		private String orderId;
		private String confirmAddr;

		public int getStatus() {
			return status;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getConfirmAddr() {
			return confirmAddr;
		}
	}
}

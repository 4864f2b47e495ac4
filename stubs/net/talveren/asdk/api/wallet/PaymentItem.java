/*
 * Stand-in for the platform SDK's billing item (PaymentItem): what is offered for sale.
 */
package net.talveren.asdk.api.wallet;

public class PaymentItem {

	final String itemId;
	final String itemName;
	final int unitPrice;
	final int quantity;
	String description;
	String imageUrl;

	public PaymentItem(String itemId, String itemName, int unitPrice, int quantity) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.unitPrice = unitPrice;
		this.quantity = quantity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}

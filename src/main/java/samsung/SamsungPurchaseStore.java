package samsung;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.PurchaseStore;

import java.util.HashMap;

/**
 * Built by EngineJNIActivity.createPurchaseService, by reflection, for its registered type.
 */
public class SamsungPurchaseStore extends PurchaseStore {

	public SamsungPurchaseStore(EngineJNIActivity activity, long handler, HashMap<String, String> products) {
		super(activity, handler, products);
	}
}

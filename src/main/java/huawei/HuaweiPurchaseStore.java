package huawei;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.purchase.PurchaseStore;

import java.util.HashMap;

/**
 * Built by EngineJNIActivity.createPurchaseService, by reflection, for its registered type.
 */
public class HuaweiPurchaseStore extends PurchaseStore {

	public HuaweiPurchaseStore(EngineJNIActivity activity, long handler, HashMap<String, String> products) {
		super(activity, handler, products);
	}
}

/*
 * Wraps a single product identifier and offers a web search for it followed by a clipboard copy.
 * Sharing always returns null.
 */
package com.motorola.camera.detector.results.tidbit;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.Intent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.ArrayList;
import java.util.List;

public class Product implements ITidbitData {

    public String productId;

    /**
     * Returns an ACTION_WEB_SEARCH intent whose query is the raw productId. Returns null for a
     * null or empty id, or when the intent is unsupported.
     */
    public static TidbitAction getSearchAction(Product product) {
        if (product.productId != null && !product.productId.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, product.productId);
            if (TidbitAction.isSupported(intent)) {
                return new IntentAction(TidbitAction.Resource.SEARCH, intent);
            }
        }
        return null;
    }

    private String getCopyContents() {
        return productId;
    }

    @Override
    public Kind getKind() {
        return Kind.Product;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();
        // add search action
        TidbitAction action = Product.getSearchAction(this);
        if (action != null) {
            actions.add(action);
        }
        // add copy action
        action = getCopyAction();
        if (action != null) {
            actions.add(action);
        }
        return actions;
    }

    @Override
    public TidbitAction getShareAction() {
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        String contentsLabel = CameraApp.getInstance().getResources().getString(R.string.app_name);
        return new ClipboardAction(ClipData.newPlainText(contentsLabel, getCopyContents()));
    }

    @Override
    public int getFieldsCount() {
        int result = 0;
        // An empty string still counts as one field because only null is tested.
        result += (productId == null) ? 0 : 1;
        return result;
    }

    @Override
    public String toString() {
        return "Product{" +
                "id='" + productId + '\'' +
                '}';
    }
}

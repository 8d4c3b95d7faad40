/*
 * A clickable object tied to one ingredient; it turns a generic ClickObject click into an
 * onOrderObjectPressed call that passes itself to its own listener.
 */
package burger.ndroidz.com.objects;

import burger.ndroidz.com.widget.ClickObject;

/**
 *
 * Clickable object carrying an order ingredient
 *
 */
public class OrderObject extends ClickObject implements ClickObject.OnTouchListener{
    
    public OrderIngredients ingridient;
    private OnTouchListener listener;
    
    public OrderObject(OrderIngredients ingr) {
        super(null);
        this.ingridient = ingr;
        // super is named so that this object registers with ClickObject, because this class's
        // setOnClickListener takes the other listener type.
        super.setOnClickListener(this);
    }
    
    public void setOnClickListener(OnTouchListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onClickObjectPressed(ClickObject clkObj) {
        listener.onOrderObjectPressed(this);
    }
   
    public interface OnTouchListener {
        public void onOrderObjectPressed(OrderObject gameObj);
    }
}

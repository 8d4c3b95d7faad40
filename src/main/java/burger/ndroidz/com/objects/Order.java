/*
 * Holds an ordered list of food items plus at most one drink. addIngridient sorts each ingredient
 * into food or drink using the lists in OrderIngredients. compareTo measures how far this order
 * matches a wanted one. currentIngredient marks the food item that removeLastIngridient should
 * undo, and compareTo clears it on the argument order when the match is partial.
 */
package burger.ndroidz.com.objects;

import android.util.Log;

import java.util.ArrayList;

public class Order {
    
    private ArrayList<OrderIngredients> food = new ArrayList<OrderIngredients>();
    private OrderIngredients drink;
    private int id;
    private int money;
    private OrderIngredients currentIngredient;
    
    /**
     * Food is appended, keeping duplicates and order; a drink replaces the previous one; anything
     * in neither list, such as CLIENT or MEAT, is ignored.
     */
    public void addIngridient(OrderIngredients ingredient){
        if(OrderIngredients.food.contains(ingredient)){
            food.add(ingredient);
        }else if(OrderIngredients.drinks.contains(ingredient)){
            drink = ingredient;
        }
    }
    
    public void clear() {
        food.clear();
        drink = null;
    }
    
    /**
     * With currentIngredient set, removes its last occurrence, so it must be in food, since
     * lastIndexOf gives -1 otherwise; with it null, drops the drink. Either way currentIngredient
     * ends up null.
     */
    public void removeLastIngridient() {
        Log.i("egor", "___removing last ing, current ingr: " + currentIngredient);
        if (currentIngredient != null) {
            food.remove(food.lastIndexOf(currentIngredient));
        } else {
            drink = null;
        }
        currentIngredient = null;        
    }
    
    /**
     * Gives -1 when needed has more items, when its food is not a prefix of this food, or when it
     * has a drink this lacks or differs from; 1 when both hold the same items; otherwise 0.
     * Example: this [BURGER_G2, BEEF_M1] with COFFEE_C1 against needed [BURGER_G2] gives 0.
     */
    public int compareTo(Order needed){
        Log.i("egor", "--comparing cocktails");
        Log.i("egor", "needed: " + this.toString());
        Log.i("egor", "value: " + needed.toString());
        
        if(needed == null)
            return -1;
        
        // Item counts treat the drink as one extra item.
        int neededSize = needed.getDrink() == null ? needed.getFood().size() : needed.getFood().size() + 1;
        int thisSize = drink == null ? food.size() : food.size() + 1;
        
        if(neededSize > thisSize){
            return -1;
        }
        
        if(needed.getFood().size() > 0 || food.size() > 0){
            if(food.size() == 0 || needed.getFood().size() > food.size() ){
                return -1;
            }               
            for(int i = 0;i < needed.getFood().size();i++){
                if(!food.get(i).eq(needed.getFood().get(i))){
                    return -1;
                }
            }
        }
        
        if(needed.getDrink() == null && drink == null){
        }else if(drink == null){
            return -1;
        }else if(needed.getDrink() != null && drink != null){
            if(!needed.getDrink().eq(drink)){
                return -1;
            }
        }
        
        if(neededSize == thisSize && needed.getFood().size() == food.size()){
            return 1;
        }else{
            Log.i("egor", "setting curr ing to null");
            needed.setCurrentIngredient(null);
            return 0;
        }
        
    }
    
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("order[");
        buf.append(id).append("]");
        for(OrderIngredients ord : food){
            buf.append(ord).append(",");
        }
        if(drink != null){
            buf.append(drink).append(",");
        }
        buf.append("]");
        return buf.toString();
    }
    
    /**
     * Gives the copy its own food list; money and currentIngredient are not copied.
     */
    public Order clone() {
        Order c = new Order();
        c.setId(id);
        c.food.addAll(food);
        if (drink != null) {
            c.drink = drink;
        }
        return c;
    }
    
    public int getId() {
        return id;
    }
    
    /**
     * Appends o's food and then its drink; id is taken from o inside the food loop, so it changes
     * only when o has food.
     */
    public void addOrder(Order o) {                
        for (OrderIngredients ing : o.getFood()) {
            addIngridient(ing);
            id = o.getId();
        }
        if (o.getDrink() != null) {
            addIngridient(o.getDrink());
        }
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public int getMoney() {
        return money;
    }
    
    public void setMoney(int money) {
        this.money = money;
    }
    
    /**
     * Returns the live list; Machine.clean clears it through this getter.
     */
    public ArrayList<OrderIngredients> getFood() {
        return food;
    }
    public OrderIngredients getDrink() {
        return drink;
    }

    public OrderIngredients getCurrentIngredient() {
        return currentIngredient;
    }

    public void setCurrentIngredient(OrderIngredients currentIngredient) {
        this.currentIngredient = currentIngredient;
    }

    public void setDrink(OrderIngredients drink) {
        this.drink = drink;
    }
    
}

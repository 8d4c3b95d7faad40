/*
 * Lists every ingredient and item kind in the game: category constants (CLIENT, DISH, MEAT,
 * TOPPING, SODA, COFFEE, TEA, RECYCLE) and their concrete variants. The food and drinks lists
 * classify the variants, and Order.addIngridient uses them to decide where an ingredient goes.
 * Category constants are in neither list, and Machine uses SODA, COFFEE and TEA as machine types.
 */
package burger.ndroidz.com.objects;

import java.util.ArrayList;

public enum OrderIngredients {
    
    CLIENT,
    DISH,
    
    HOTDOG_G1,
    BURGER_G2,
    TACO_G3,
    ICE_CUP_G4,
    FRIES_G5,
    
    MEAT,
    
    BEEF_M1,
    CHICKEN_M2,
    FISH_M3,
    SAUSAGE_M4,
    
    TOPPING,
    
    TOMATO_T1,
    CHEESE_T2,
    LETUCE_T3,
    ICECREAM_T4,
    
    SODA,
    SODA_S1,
    SODA_S2,
    SODA_S3,
    
    COFFEE,
    COFFEE_C1,
    COFFEE_C2,
    COFFEE_C3,
    
    TEA,
    TEA_D1,
    TEA_D2,
    
    RECYCLE;
    
    /**
     * Two-character codes, each matching the suffix of its constant's name, e.g. SBURGER_G2 is
     * "G2".
     */
    public static final String SCLIENT = "CL";
    
    public static final String SHOTDOG_G1 = "G1";
    public static final String SBURGER_G2 = "G2";
    public static final String STACO_G3 = "G3";
    public static final String SICE_CUP_G4 = "G4";
    public static final String SFRIES_G5 = "G5";
    
    public static final String SBEEF_M1 = "M1";
    public static final String SCHICKEN_M2 = "M2";
    public static final String SFISH_M3 = "M3";
    public static final String SSAUSAGE_M4 = "M4";
    
    public static final String SLETUCE_T3 = "T3";
    public static final String STOMATO_T1 = "T1";
    public static final String SCHEESE_T2 = "T2";
    public static final String SICE_CREAM_T4 = "T4";
    
    public static final String SSODA_S1 = "S1";
    public static final String SSODA_S2 = "S2";
    public static final String SSODA_S3 = "S3";
    
    public static final String SCOFFEE_C1 = "C1";
    public static final String SCOFFEE_C2 = "C2";
    public static final String SCOFFEE_C3 = "C3";    
    
    public static final String STEA_D1 = "D1";
    public static final String STEA_D2 = "D2";
    
    /**
     * Anonymous ArrayList subclasses filled by an instance initializer; the serialVersionUID is
     * present because ArrayList is Serializable. Both lists are public and mutable, and contains
     * on them scans linearly.
     */
    public static final ArrayList<OrderIngredients> food = new ArrayList<OrderIngredients>(){
        private static final long serialVersionUID = 9147283378683837527L;
        {
            add(HOTDOG_G1);
            add(BURGER_G2);
            add(TACO_G3);
            add(ICE_CUP_G4);
            add(FRIES_G5);
            
            add(BEEF_M1);
            add(CHICKEN_M2);
            add(FISH_M3);
            add(SAUSAGE_M4);
            
            add(TOMATO_T1);
            add(CHEESE_T2);
            add(LETUCE_T3);
            add(ICECREAM_T4);
        }
    };
    
    public static final ArrayList<OrderIngredients> drinks = new ArrayList<OrderIngredients>(){
        private static final long serialVersionUID = 760332519904810712L;

        {
            add(COFFEE_C1);
            add(COFFEE_C2);
            add(COFFEE_C3);
            
            add(TEA_D1);
            add(TEA_D2);
            
            add(SODA_S1);
            add(SODA_S2);
            add(SODA_S3);
        }
    };
    
    /**
     * Enum compareTo compares declaration order, so it is 0 only for the same constant; this
     * therefore acts as == except that null gives false instead of throwing.
     */
    public boolean eq(OrderIngredients ing){
        return ing == null ? false : (this.compareTo(ing) == 0);
    }
}

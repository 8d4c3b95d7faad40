/*
 * Models one drink machine (coffee, tea or soda, fixed by machineType) that holds a glass, fills
 * it over time and hands out the drink as an Order. A drink is chosen with setDrinkType, then
 * addGlass picks the glass bitmap and pour time; tea and soda start pouring there, while coffee
 * needs a separate startPour. The game loop feeds elapsed time to update and calls onDraw, which
 * reads clickable, fullGlassPoint, progressPoint, the line sizes and the shared selectedAnim, so
 * these must be set first. getOrder packs the drink and marks the machine selected, clean empties
 * it, and getString/parseFromString save and restore the drink choice.
 */
package burger.ndroidz.com.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;

import burger.ndroidz.com.core.BitmapManager;
import burger.ndroidz.com.core.Constants;
import burger.ndroidz.com.core.Utils;
import burger.ndroidz.com.widget.ClickObject;

import java.util.StringTokenizer;

public class Machine {
    
    /**
     * Pour durations in the same units as the accum passed to update: coffee sizes take 3000, 4000
     * or 5000, and tea and soda always take OTHER_TIME.
     */
    private final static int OTHER_TIME = 5000;
    private final static int COFFEE_BIG_TIME = 5000;
    private final static int COFFEE_MEDIUM_TIME = 4000;
    private final static int COFFEE_SMALL_TIME = 3000;
    
    /**
     * One Paint shared by every Machine for the ready label; each constructor overwrites its text
     * size and typeface, so the most recently built machine's values apply to all machines.
     */
    private static Paint readyPaint = new Paint();
    
    static {
        readyPaint.setAntiAlias(true);
        readyPaint.setStrokeWidth(2);
        readyPaint.setColor(Color.WHITE);
        readyPaint.setStyle(Paint.Style.FILL);
    }
    
    /**
     * Set only in addGlass; getProcentTime divides by it, so a glass must have been added before
     * progress is read.
     */
    private int pourTime;
    /**
     * Fill time so far; addGlass resets it to 0, but clean leaves it as it is.
     */
    private int pastTime;
    private boolean active;
    
    private Bitmap glassBitmap;
    
    private boolean selected;
    
    
    /**
     * machineType is a category constant (COFFEE, TEA or SODA); drinkType is the chosen variant,
     * such as COFFEE_C2, and is null after clean.
     */
    private OrderIngredients machineType;    
    private OrderIngredients drinkType;

    
    /**
     * One reused Order holding this machine's drink; getOrder returns this same instance, and
     * clean and addGlass empty it.
     */
    private Order order;
    private ClickObject clickable;
    private Point fullGlassPoint;
    private Point progressPoint;
    
    private String readyStr;
    
    public Machine(OrderIngredients machineType, float readyStrSize, String readyStr, Typeface readyStrTypeFace) {
        this.machineType = machineType;        
        order = new Order();        
        this.readyStr = readyStr;
        readyPaint.setTextSize(readyStrSize);
        readyPaint.setTypeface(readyStrTypeFace);
    }
    
    /**
     * Leaves no glass, no drink, no pouring and no selection; pastTime and pourTime keep their
     * values until the next addGlass.
     */
    public void clean() {
        this.active = false;
        this.drinkType = null;
        this.selected = false;
        this.glassBitmap = null;
        this.order.getFood().clear();
        this.order.setDrink(null);
    }
   
    public void startPour() {
        if (!active) {            
            this.active = true;
        }
    }
    
    /**
     * Adds accum while pouring and the percentage is at most 100, so pastTime can pass pourTime by
     * one step. Example: pourTime 3000 and pastTime 3000 give 100%, so a step of 40 still applies,
     * giving 3040 (101%), after which it stops.
     */
    public void update(int accum) {
        if (active && getProcentTime() <= 100) {
            pastTime += accum;
        }
    }
    
    /**
     * One animation shared by all machines; each selected machine's onDraw moves it and advances
     * its frame.
     */
    private static SelectedAnim selectedAnim;
    
    /**
     * Size of the progress bar, also used to centre the ready label inside it.
     */
    private int lineH;
    private int lineW;
    
    public void onDraw(Canvas canvas) {
        clickable.onDraw(canvas);
        
        // mainX centres the clickable's first layer horizontally in its box, and mainY aligns that
        // layer's bottom with the box bottom; everything below is placed relative to this corner.
        int mainX = clickable.getX() + (clickable.getWidth() - clickable.getLayer1().getWidth()) / 2;
        int mainY = clickable.getY() + (clickable.getHeight() - clickable.getLayer1().getHeight());
        
        if (selected) {
            selectedAnim.setX(fullGlassPoint.x + mainX + glassBitmap.getWidth() / 2  - selectedAnim.getWidth() / 2);
            selectedAnim.setY(mainY + clickable.getLayer1().getHeight() - selectedAnim.getHeight());
            selectedAnim.onDraw(canvas);
        }
        
        if (active) {
            Utils.showHorizontalProgress(canvas, mainX + progressPoint.x, mainY + progressPoint.y, lineW, lineH, 0, Constants.COLOR_PROGRESS_GREEN, getProcentTime());
        }
        
        // Soda glasses are placed from mainY; coffee and tea glasses are measured up from the
        // canvas bottom and shifted 8 pixels left.
        if (isGlass()) {
            if (machineType.eq(OrderIngredients.SODA)) {
                canvas.drawBitmap(glassBitmap, mainX + fullGlassPoint.x, mainY + fullGlassPoint.y, null);
            } else {
                canvas.drawBitmap(glassBitmap, mainX + fullGlassPoint.x - 8, canvas.getHeight() - fullGlassPoint.y - glassBitmap.getHeight(), null);
            }
        }
        
        // The second half of the selection animation is drawn after the glass, so the glass
        // appears between the two halves.
        if (selected) {
            selectedAnim.onDraw2(canvas);
        }
        
        if (isFullGlass() && isGlass()) {
            // x centres the text in the bar; the y term reduces to progressPoint.y + textSize + 1,
            // e.g. textSize 14 puts the baseline 15 pixels below the bar's top.
            canvas.drawText(readyStr, mainX + progressPoint.x + ((lineW - readyPaint.measureText(readyStr)) / 2), 
                    mainY + progressPoint.y + lineH - (lineH - readyPaint.getTextSize())+1, readyPaint);
        }
    }
    
    /**
     * Every call empties the order and restarts the timer, but the bitmap and pourTime are chosen
     * only when no glass is present, so a second call keeps the old glass and time. For coffee it
     * does not start pouring.
     */
    public void addGlass() {        
        order.clear();
        pastTime = 0;
        
        // If drinkType matches no variant, glassBitmap stays null; coffee then also leaves
        // pourTime unchanged, while tea and soda still set OTHER_TIME and start pouring.
        if (machineType.eq(OrderIngredients.COFFEE)) {
            if (glassBitmap == null) {
                if (drinkType == OrderIngredients.COFFEE_C1) {
                    glassBitmap = BitmapManager.getInstance().coffee.get(0);
                    pourTime = COFFEE_SMALL_TIME;
                } else if (drinkType == OrderIngredients.COFFEE_C2) {
                    glassBitmap = BitmapManager.getInstance().coffee.get(1);
                    pourTime = COFFEE_MEDIUM_TIME;
                } else if (drinkType == OrderIngredients.COFFEE_C3) {
                    glassBitmap = BitmapManager.getInstance().coffee.get(2);
                    pourTime = COFFEE_BIG_TIME;
                }
            }
        } else if (machineType.eq(OrderIngredients.TEA)) {
            if (glassBitmap == null) {
                if (drinkType == OrderIngredients.TEA_D1) {
                    glassBitmap = BitmapManager.getInstance().tea.get(0);
                } else if (drinkType == OrderIngredients.TEA_D2) {
                    glassBitmap = BitmapManager.getInstance().tea.get(1);
                }
                pourTime = OTHER_TIME;
            }
            startPour();
        } else if (machineType.eq(OrderIngredients.SODA)) {
            if (glassBitmap == null) {
                if (drinkType == OrderIngredients.SODA_S1) {
                    glassBitmap = BitmapManager.getInstance().sodaBig.get(0);
                } else if (drinkType == OrderIngredients.SODA_S2) {
                    glassBitmap = BitmapManager.getInstance().sodaBig.get(1);
                } else if (drinkType == OrderIngredients.SODA_S3) {
                    glassBitmap = BitmapManager.getInstance().sodaBig.get(2);
                }
                pourTime = OTHER_TIME;
            }
            startPour();
        }
    }
    
    public boolean isGlass() {
        return glassBitmap != null;
    }
    
    public boolean isEmpty() {
        return order.getFood().isEmpty() && order.getDrink() == null;
    }
    
    public boolean isActive() {
        return active;
    }
    
    /**
     * Whole percent of pourTime that has passed, e.g. 2000 of 4000 gives 50; it can exceed 100 by
     * one update step.
     */
    public int getProcentTime() {
        return pastTime * 100 / pourTime;
    }
    
    /**
     * Once true it stays true, since only addGlass lowers pastTime.
     */
    public boolean isFullGlass() {
        return pastTime >= pourTime;
    }
    
    public ClickObject getClickable() {
        return clickable;
    }

    public void setClickable(ClickObject clickable) {
        this.clickable = clickable;
    }
    
    public void setProgressPoint(Point progressPoint) {
        this.progressPoint = progressPoint;
    }

    /**
     * Puts the drink into the shared order (Order keeps one drink, so any earlier drink is
     * replaced) and marks the machine selected. drinkType must be non-null because eq is called on
     * it; a value that fails the earlier tests falls into the last branch (C3, D2 or S3).
     */
    public Order getOrder() {
        if (machineType.eq(OrderIngredients.COFFEE)) {
            if (drinkType.eq(OrderIngredients.COFFEE_C1)) {
                order.addIngridient(OrderIngredients.COFFEE_C1);
            } else if (drinkType.eq(OrderIngredients.COFFEE_C2)) {
                order.addIngridient(OrderIngredients.COFFEE_C2);
            } else {
                order.addIngridient(OrderIngredients.COFFEE_C3);
            }
        } else if (machineType.eq(OrderIngredients.TEA)) {
            if (drinkType.eq(OrderIngredients.TEA_D1)) {
                order.addIngridient(OrderIngredients.TEA_D1);
            } else {
                order.addIngridient(OrderIngredients.TEA_D2);
            }
        } else if (machineType.eq(OrderIngredients.SODA)) {
            if (drinkType.eq(OrderIngredients.SODA_S1)) {
                order.addIngridient(OrderIngredients.SODA_S1);
            } else if (drinkType.eq(OrderIngredients.SODA_S2)) {
                order.addIngridient(OrderIngredients.SODA_S2);
            } else {
                order.addIngridient(OrderIngredients.SODA_S3);
            }
        }
        selected = true;
        return order;
    }

    public OrderIngredients getDrinkType() {
        return drinkType;
    }

    public void setDrinkType(OrderIngredients drinkType) {
        this.drinkType = drinkType;
    }
    
    /**
     * Writes "<machineType>,<drinkType>;" using enum names, e.g. "COFFEE,COFFEE_C2;", or
     * "TEA,null;" when no drink is set.
     */
    public String getString() {
        StringBuffer sb = new StringBuffer();
        sb.append(machineType).append(",").append(drinkType).append(";");
        return sb.toString();
    }
    
    /**
     * Splits entries on ';' and then on ','; only entries whose first token equals this machine's
     * type, ignoring case, are applied. A known drink name sets drinkType, adds a glass and starts
     * pouring; an unknown name, such as "null", is skipped. A matching entry without a second
     * token makes nextToken throw NoSuchElementException.
     */
    public void parseFromString(String str) {
        Log.i("egor", "parsing machine from string, string = " + str);
        StringTokenizer st = new StringTokenizer(str, ";");
        while (st.hasMoreTokens()) {
            StringTokenizer st1 = new StringTokenizer(st.nextToken(), ",");
            
            String macType = st1.nextToken();
            
            if (macType.equalsIgnoreCase(machineType.toString())) {
                // Enum constants are singletons, so == here behaves like eq.
                if (machineType == OrderIngredients.COFFEE) {
                    String cofType = st1.nextToken();
                    if (cofType.equalsIgnoreCase(OrderIngredients.COFFEE_C1.toString())) {
                        this.setDrinkType(OrderIngredients.COFFEE_C1);
                        this.addGlass();
                        this.startPour();
                    } else if (cofType.equalsIgnoreCase(OrderIngredients.COFFEE_C2.toString())) {
                        this.setDrinkType(OrderIngredients.COFFEE_C2);
                        this.addGlass();
                        this.startPour();
                    } else if (cofType.equalsIgnoreCase(OrderIngredients.COFFEE_C3.toString())) {
                        this.setDrinkType(OrderIngredients.COFFEE_C3);
                        this.addGlass();
                        this.startPour();
                    }
                } else if (machineType == OrderIngredients.TEA) {
                    String teaType = st1.nextToken();
                    if (teaType.equalsIgnoreCase(OrderIngredients.TEA_D1.toString())) {
                        this.setDrinkType(OrderIngredients.TEA_D1);
                        this.addGlass();
                        this.startPour();
                    } else if (teaType.equalsIgnoreCase(OrderIngredients.TEA_D2.toString())) {
                        this.setDrinkType(OrderIngredients.TEA_D2);
                        this.addGlass();
                        this.startPour();
                    }
                } else if (machineType == OrderIngredients.SODA) {
                    String sodaType = st1.nextToken();
                    if (sodaType.equalsIgnoreCase(OrderIngredients.SODA_S1.toString())) {
                        this.setDrinkType(OrderIngredients.SODA_S1);
                        this.addGlass();
                        this.startPour();
                    } else if (sodaType.equalsIgnoreCase(OrderIngredients.SODA_S2.toString())) {
                        this.setDrinkType(OrderIngredients.SODA_S2);
                        this.addGlass();
                        this.startPour();
                    } else if (sodaType.equalsIgnoreCase(OrderIngredients.SODA_S3.toString())) {
                        this.setDrinkType(OrderIngredients.SODA_S3);
                        this.addGlass();
                        this.startPour();
                    }
                }
            }
        }
        Log.i("egor", "parsed machine: " + this.getString());
    }
    
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("mashine[").append(machineType);
        buf.append(" juiseType:").append(drinkType);
        buf.append("isEmpty: ").append(isEmpty());
        buf.append(" isActive:").append(isActive());
        buf.append(" full:").append(isFullGlass());
        buf.append(" isGlass:").append(isGlass());
        buf.append(" isSelected:").append(isSelected());
        buf.append("]\n");
        return buf.toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public OrderIngredients getMachineType() {
        return machineType;
    }

    public void setLineH(int lineH) {
        this.lineH = lineH;
    }

    public void setLineW(int lineW) {
        this.lineW = lineW;
    }

    public static void setSelectedAnim(SelectedAnim selectedAnim) {
        Machine.selectedAnim = selectedAnim;
    }

    public void setMachineType(OrderIngredients machineType) {
        this.machineType = machineType;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFullGlassPoint(Point fullGlassPoint) {
        this.fullGlassPoint = fullGlassPoint;
    }
    
}

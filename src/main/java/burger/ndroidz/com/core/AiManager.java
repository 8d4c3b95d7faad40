/*
 * Decides when a new customer arrives and builds it. The game loop calls makeMove(), which asks
 * canMove() whether the queue size, level and time since the last arrival allow a client. If so,
 * getClient() fills it with a wait time and order from LevelManager and a clickable OrderObject,
 * and places it in the lowest free screen cell. lastTime is the shared clock between these steps.
 * init() must run at level start to reset it and the order list.
 */
package burger.ndroidz.com.core;

import android.util.Log;

import burger.ndroidz.com.objects.Client;
import burger.ndroidz.com.objects.OrderIngredients;
import burger.ndroidz.com.objects.OrderObject;

import java.util.ArrayList;

public class AiManager {

    private static final int MAX_CLIENTS = 4;

    private ArrayList<Integer> serverOrders;

    /**
     * Time of the last client added, in milliseconds; set only when makeMove really adds one.
     */
    private long lastTime = 0;

    private int clientIntervelTime;

    private GameController gameController;
    private BitmapManager bitmapManager;

    public AiManager(GameController gc) {
        // Base gap between arrivals in milliseconds; later levels divide it.
        clientIntervelTime = 10000;
        serverOrders = new ArrayList<Integer>();
        gameController = gc;
        bitmapManager = BitmapManager.getInstance();
    }

    public void makeMove() {
        // No new clients once the level clock has run out, even if canMove allows one.
        if (canMove() && gameController.getRemainLevelTime() > 0) {
            gameController.addClient(getClient());
            lastTime = System.currentTimeMillis();
        }
    }

    private boolean canMove() {
        int size = gameController.getClients().size();

        if (gameController.isTutorial()) {
            // The tutorial admits a single client at a time, and none after the tutorial client is
            // served.
            if (size == 0 && !gameController.isTutorialClientServed()) {
                return true;
            }
            return false;
        }

        if (size < MAX_CLIENTS) {
            int level = gameController.getLevelManager().getLevel();
            int time = (int) (System.currentTimeMillis() - lastTime);
            // Inside the last 2 seconds, new clients come only to an empty counter.
            if (gameController.getRemainLevelTime() < 2000 && size > 0) {
                return false;
            } else if (size == 0) {
                return true;
            } else if (level > 24) {
                // With 0 to 2 clients present, the gap is 10000/3 = 3333 ms above level 24, 5000
                // ms for levels 3–24 and 10000 ms for levels 1–2. At 3 clients these branches
                // return false, so they add at most a third client.
                if (size <= MAX_CLIENTS / 2 && time > clientIntervelTime / 3) {
                    return true;
                }
            } else if (level > 2) {
                if (size <= MAX_CLIENTS / 2 && time > clientIntervelTime / 2) {
                    return true;
                }
            } else if (level <= 2) {
                if (size <= MAX_CLIENTS / 2 && time > clientIntervelTime) {
                    return true;
                }
            } else if ((System.currentTimeMillis() - lastTime) > clientIntervelTime) {
                return true;
            }
        }
        return false;
    }

    public void init() {
        // Starts the clock as if 7000 ms had already passed, so on levels 1–2 a second client can
        // come about 3 seconds after the start.
        lastTime = System.currentTimeMillis() - clientIntervelTime + 3000;
        serverOrders.clear();
    }

    public Client getClient() {
        Client c = new Client();
        c.setWaitTime(LevelManager.getInstance().getWaitTime());
        c.setOrder(gameController.getLevelManager().getNextOrder());
        Log.i("gamelog", "created new client, order is " + c.getOrder().toString());

        OrderObject click = new OrderObject(OrderIngredients.CLIENT);
        // Each client's click target gets a name built from its hash code, and GameController
        // handles its clicks.
        click.setButtonName("CL" + c.hashCode());
        click.setOnClickListener(gameController);
        click.setHeight(bitmapManager.clientBackgroundBitmap.getHeight());
        click.setWidth(bitmapManager.clientBackgroundBitmap.getWidth());
        click.setButton(false);
        // Starts one bitmap width left of the screen edge, fully off-screen.
        click.setX(-bitmapManager.clientBackgroundBitmap.getWidth());
        // pick the first cell not taken by a present client
        boolean found;
        // Stays 0 if all four cells are taken.
        int id = 0;
        for (int i = 0; i < MAX_CLIENTS; i++) {
            found = false;
            for (Client inList : gameController.getClients()) {
                if (i == inList.getCellId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                id = i;
                break;
            }
        }
        c.setCellId(id);
        // Cell 0 is the top row at canvasH - 4h and cell 3 the bottom row at canvasH - h, where h
        // is the client bitmap height.
        click.setY(gameController.getCanvasH() - bitmapManager.clientBackgroundBitmap.getHeight() * (MAX_CLIENTS - id));
        c.setClick(click);
        return c;
    }

}

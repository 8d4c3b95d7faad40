package burger.ndroidz.com.objects;

import burger.ndroidz.com.core.LevelManager;

/**
 * One client in the queue: what it wants, what it has been given, and how long it waits.
 * States: 5 walking in, 0 waiting for its order, 3 showing a wrong item, 4 waiting to pay,
 * 1 paid and leaving, 2 out of patience and leaving.
 */
public class Client {

    private static final int ERROR_TIME = 1000;

    private Order order;
    private Order currentOrder = new Order();
    private int state = 5;
    private int time;
    private int waitTime;
    private int errorTime;
    private int moneyBonus;
    private int cellId;
    private OrderObject click;

    public void addCurrentIngridient(OrderIngredients ingredient) {
        currentOrder.addIngridient(ingredient);
    }

    /**
     * Takes a drink from a machine; the machine's order is emptied afterwards, so it is copied.
     */
    public void addCurrentOrder(Order drink) {
        currentOrder.addOrder(drink);
        currentOrder.setCurrentIngredient(null);
        equalsOrders();
    }

    public void equalsOrders() {
        int result = order.compareTo(currentOrder);
        if (result == 1) {
            state = 4;
            moneyBonus = LevelManager.moneyBonus * waitTime / time;
        } else if (result == -1) {
            state = 3;
            errorTime = ERROR_TIME;
        }
    }

    /**
     * Patience runs down while the client waits for its order; a wrong item is taken back after
     * a moment.
     */
    public void update(int elapsedTime) {
        if (state == 0 || state == 3) {
            waitTime -= elapsedTime;
            if (state == 3) {
                errorTime -= elapsedTime;
                if (errorTime <= 0) {
                    currentOrder.removeLastIngridient();
                    state = 0;
                }
            }
            if (waitTime <= 0) {
                waitTime = 0;
                state = 2;
            }
        }
    }

    /**
     * One ';'-terminated token: state, patience left, whole patience, tip, order id, price, then
     * the wanted and the given items, each joined by '+', and the given item a wrong one takes
     * back.
     */
    public String getString() {
        StringBuffer sb = new StringBuffer();
        sb.append(state).append(",").append(waitTime).append(",").append(time).append(",");
        sb.append(moneyBonus).append(",").append(order.getId()).append(",").append(order.getMoney());
        sb.append(",").append(itemsString(order)).append(",").append(itemsString(currentOrder));
        sb.append(",").append(currentOrder.getCurrentIngredient() == null ? "" : currentOrder.getCurrentIngredient());
        sb.append(";");
        return sb.toString();
    }

    private String itemsString(Order ord) {
        StringBuffer sb = new StringBuffer();
        for (OrderIngredients ing : ord.getFood()) {
            sb.append(ing).append("+");
        }
        if (ord.getDrink() != null) {
            sb.append(ord.getDrink());
        }
        return sb.toString();
    }

    public void parceFromString(String str) {
        String[] fields = str.split(",", -1);
        state = Integer.parseInt(fields[0]);
        waitTime = Integer.parseInt(fields[1]);
        time = Integer.parseInt(fields[2]);
        moneyBonus = Integer.parseInt(fields[3]);
        order = new Order();
        order.setId(Integer.parseInt(fields[4]));
        order.setMoney(Integer.parseInt(fields[5]));
        parseItems(order, fields[6]);
        currentOrder = new Order();
        parseItems(currentOrder, fields[7]);
        if (fields[8].length() > 0) {
            currentOrder.setCurrentIngredient(OrderIngredients.valueOf(fields[8]));
        }
        if (state != 5) {
            // only a walking-in client comes back off screen
            click.setX(0);
            click.setButton(true);
        }
    }

    private void parseItems(Order ord, String items) {
        for (String item : items.split("\\+")) {
            if (item.length() > 0) {
                ord.addIngridient(OrderIngredients.valueOf(item));
            }
        }
    }

    public void setWaitTime(int waitTime) {
        this.time = waitTime;
        this.waitTime = waitTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public int getTime() {
        return time;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    public int getMoney() {
        return order.getMoney();
    }

    public int getMoneyBonus() {
        return moneyBonus;
    }

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public OrderObject getClick() {
        return click;
    }

    public void setClick(OrderObject click) {
        this.click = click;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

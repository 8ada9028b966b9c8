/*
 * Static helpers that shape picking lines for a stock-move list. groupForOdoo11 walks the adapter
 * items and keeps package-level and non-serial lines as they are. It merges serial-tracked lines
 * with the same product, source and destination into one operation through checkIsProductExist and
 * collectGroup. The other helpers read initial demand from stock moves, either summed per product
 * or taken from the move that owns a line. getNotReservedStockMove appends synthetic lines for
 * moves that have no reservation. Several methods change their arguments in place.
 */
package com.bririzo.merp.util;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.util.StockMoveState;

import java.util.ArrayList;
import java.util.List;

public class StockPickingProcessingUtil {

    /**
     * Returns a new list whose merged entry reuses, and collectGroup changes, the first operation
     * found for a group. Later serial lines of that group are dropped because checkIsProductExist
     * finds the group already in the result. That check compares against every item already added,
     * whatever its tracking.
     */
    public static List<StockMoveAdapter.ListItem> groupForOdoo11(
            List<StockMoveAdapter.ListItem> listToGrouping, List<StockMove> stockMoveList) {
        List<StockMoveAdapter.ListItem> grouping = new ArrayList<>();
        for (StockMoveAdapter.ListItem item : listToGrouping) {
            if (item.getPackageLevel() != null) {
                grouping.add(item);
                continue;
            }

            PackOperation packOperation = item.getPackOperation();
            if (isSerialTracking(packOperation, stockMoveList)) {
                if (!checkIsProductExist(grouping, packOperation)) {
                    StockMoveAdapter.ListItem adapterItem =
                            new StockMoveAdapter.ListItem(collectGroup(listToGrouping, packOperation));
                    grouping.add(adapterItem);
                }
            } else {
                grouping.add(item);
            }
        }
        return grouping;
    }

    /**
     * Accumulates into operation and returns it. When the operation itself appears in the list, it
     * is added to its own sublist. Every other line with the same product, source and destination
     * adds its quantity and reserved quantity. Example: three one-unit serial lines leave the
     * operation with quantity 3 and three sublines.
     */
    public static PackOperation collectGroup(List<StockMoveAdapter.ListItem> quants, PackOperation operation) {
        for (StockMoveAdapter.ListItem stockMoveItemAdapter : quants) {
            PackOperation pack = stockMoveItemAdapter.getPackOperation();
            if (pack == null) {
                continue;
            }
            if (ValueHelper.eq(operation, pack)) {
                operation.addPackOperationOdoo11(pack);
            }
            if (ValueHelper.eq(pack.getProduct(), operation.getProduct())) {
                if (!ValueHelper.eq(operation, pack) && ValueHelper.eq(pack.getLocation(), operation.getLocation())
                        && ValueHelper.eq(pack.getDestination(), operation.getDestination())) {
                    operation.put(PackOperation.getFieldQty(),
                            operation.getProductQTY() + pack.getProductQTY());
                    operation.put(PackOperation.getReservedQtyField(),
                            operation.getProductUomQTY() + pack.getProductUomQTY());
                    operation.addPackOperationOdoo11(pack);
                }
            }
        }
        return operation;
    }

    /**
     * The operation's own tracking value decides first. Otherwise the move whose id equals the
     * operation's move key decides. With no move key or no matching move, the result is false.
     */
    public static boolean isSerialTracking(PackOperation operation, List<StockMove> moves) {
        if (operation.getTracking() != null && operation.getTracking().equals("serial")) {
            return true;
        }
        if (!ValueHelper.isEmpty(moves)) {
            for (StockMove move : moves) {
                if (operation.getMoveId() == null) {
                    continue;
                }
                if (operation.getMoveId().getKey().equals(move.getId())) {
                    return move.getProductTracking().equals("serial");
                }
            }
        }
        return false;
    }

    /**
     * Items without an operation are ignored. A match needs the same product, source and
     * destination.
     */
    public static boolean checkIsProductExist(List<StockMoveAdapter.ListItem> quants, PackOperation pack) {
        for (StockMoveAdapter.ListItem item : quants) {
            PackOperation myPack = item.getPackOperation();
            if (myPack == null) {
                continue;
            }
            if (ValueHelper.eq(myPack.getProduct(), pack.getProduct())) {
                if (ValueHelper.eq(myPack.getLocation(), pack.getLocation()) &&
                        ValueHelper.eq(myPack.getDestination(), pack.getDestination())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the initial demand from the move whose line ids include this line's id, or 0 when no
     * move does.
     */
    public static void setInitialForLine(PackOperation packOperation,
                                         List<StockMove> stockMove) {
        packOperation.setInitialDemandOfMove(
                getInitialFromStockMoveById(packOperation.getId(), stockMove));
    }

    /**
     * Sums the demand of all moves for the product. Example: two moves with 2 and 3 give 5; a null
     * list or no match gives 0.
     */
    public static float getInitialFromStockMove(ErpId productId,
                                                List<StockMove> stockMoveList) {
        float initial = 0;
        if (stockMoveList != null) {
            for (StockMove stockMove : stockMoveList) {

                if (stockMove.getProduct() != null) {
                    if (stockMove.getProduct().getKey().equals(productId)) {
                        initial += stockMove.getProductUomQty();
                    }
                }
            }
        }
        return initial;
    }

    /**
     * Returns the demand of the first move that lists the id, so a line listed under two moves
     * takes the earlier one.
     */
    public static float getInitialFromStockMoveById(ErpId id, List<StockMove> stockMoveList) {
        if (stockMoveList != null) {
            for (StockMove stockMove : stockMoveList) {
                if (ValueHelper.isEmpty(stockMove.getMoveLinesIds())) {
                    continue;
                }
                List<ErpId> packId = stockMove.getMoveLinesIds();
                if (packId.contains(id)) {
                    return stockMove.getProductUomQty();
                }
            }
        }
        return 0;
    }

    /**
     * Appends a line to stockMoveAdapterList for each move without a reservation. Before v11 that
     * is any move in CONFIRMED state. From v11 on it is any move with no move lines, a product and
     * positive demand.
     */
    public static void getNotReservedStockMove(List<StockMove> stockMoveList,
                                               List<StockMoveAdapter.ListItem> stockMoveAdapterList) {
        if (stockMoveList != null) {
            for (StockMove stockMove : stockMoveList) {
                if ((!ErpService.getInstance().isV11AndHigher() &&
                        StockMoveState.CONFIRMED.equals(stockMove.getStatus())) ||
                        (ErpService.getInstance().isV11AndHigher() &&
                                ValueHelper.isEmpty(stockMove.getMoveLinesIds()) &&
                                stockMove.getProduct() != null && stockMove.getProductUomQty() > 0)) {
                    // Built from an empty ErpRecord, so only the fields put below are set: nothing
                    // done, quantity equal to the move's reserved availability, and initial demand
                    // equal to its demand.
                    PackOperation pack = new PackOperation(new ErpRecord());
                    pack.put("product_id", stockMove.getProduct());
                    pack.put("location_id", stockMove.getSourceLocation());
                    pack.put("location_dest_id", stockMove.getDestinationLocation());
                    pack.put("qty_done", 0);
                    pack.put(PackOperation.getFieldQty(), stockMove.getReservedAvailability());
                    pack.setInitialDemandOfMove(stockMove.getProductUomQty());
                    stockMoveAdapterList.add(new StockMoveAdapter.ListItem(pack));
                }
            }
        }
    }
}

package verify.synjones.com.authenmetric.app.defparams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Default liveness commands: 0 眨眼, 1 张嘴, 2 摇头, 3 点头.
 */
public class OrderDelfParams {

    public static List<Integer> getOrderGroupLists() {
        return new ArrayList<>(Arrays.asList(0, 1, 2));
    }
}

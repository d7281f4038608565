/*
 * Single-method callback that hands an ArrayList of PromotionVO items to its implementor.
 */
package com.pelmelix.listener;

import com.pelmelix.vo.PromotionVO;

import java.util.ArrayList;

public interface PromotionsListener {
    void promotionsRetrieved(ArrayList<PromotionVO> promotionList);
}

package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.BatchPayItem;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The product (purchase) information of a content, read from a ContentProductInfo element:
 * each value is the text of the child element of the same name (productId, productName, price,
 * productButtonType, ...); BatchList holds the BatchPayItem offers (blockOrder, description).
 */
public class ContentProductInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by child element name; when an element repeats, the last value wins.
     */
    private final HashMap<String, String> values = new HashMap<String, String>();
    /**
     * Null when there is no BatchList element and after release; empty when BatchList has no
     * children.
     */
    private ArrayList<BatchPayItem> batchList;

    public String price;
    public String productPrice;
    public String templateName;
    public String templateVersion;
    public String batchFascicleDescription;
    public int batchFascicleBlockOrder;

    /**
     * Leaves values empty and batchList null, so string getters give null and int getters 0.
     */
    public ContentProductInfo()
    {
    }

    public ContentProductInfo(ResponseNode node)
    {
        for (ResponseNode child : node.getChildNodes())
        {
            // Every child of BatchList is read as one item whatever its name; a second BatchList
            // replaces the first list.
            if ("BatchList".equals(child.getName()))
            {
                batchList = new ArrayList<BatchPayItem>();
                for (ResponseNode itemNode : child.getChildNodes())
                {
                    BatchPayItem item = new BatchPayItem();
                    item.blockOrder = toInt(itemNode.getChildValue("blockOrder"));
                    item.description = itemNode.getChildValue("description");
                    batchList.add(item);
                }
            }
            else
            {
                values.put(child.getName(), child.getValue());
            }
        }
        // These public fields are a snapshot taken here; release() and the setters below do not
        // change them.
        price = values.get("price");
        // Same text as price.
        productPrice = price;
        templateName = values.get("templateName");
        templateVersion = values.get("templateVersion");
        batchFascicleDescription = values.get("batchFascicleDescription");
        // 0 when the element is missing or not a number.
        batchFascicleBlockOrder = toInt(values.get("batchFascicleBlockOrder"));
    }

    /**
     * Null, blank, non-numeric or out-of-int-range text gives 0, so an absent value and "0" look
     * the same.
     */
    private static int toInt(String value)
    {
        try
        {
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Holds BatchPayItem objects; may be null.
     */
    public ArrayList getBatchList()
    {
        return batchList;
    }

    public void release()
    {
        values.clear();
        batchList = null;
    }

    public String getCatalogButtonText()
    {
        return values.get("catalogButtonText");
    }

    public String getCatalogDescription()
    {
        return values.get("catalogDescription");
    }

    public String getCatalogId()
    {
        return values.get("catalogId");
    }

    public String getCatalogName()
    {
        return values.get("catalogName");
    }

    public String getChargeMode()
    {
        return values.get("chargeMode");
    }

    public String getChargeText()
    {
        return values.get("chargeText");
    }

    public String getCouponsText()
    {
        return values.get("couponsText");
    }

    public String getFascicleButtonText()
    {
        return values.get("fascicleButtonText");
    }

    public String getFascicleDescription()
    {
        return values.get("fascicleDescription");
    }

    public String getFascicleId()
    {
        return values.get("fascicleId");
    }

    public String getFascicleProductId()
    {
        return values.get("fascicleProductId");
    }

    public String getOrderType()
    {
        return values.get("orderType");
    }

    public String getPrepayButtonText()
    {
        return values.get("prepayButtonText");
    }

    public String getPrepayMessage()
    {
        return values.get("prepayMessage");
    }

    public String getPrepayType()
    {
        return values.get("prepayType");
    }

    public String getPrice()
    {
        return values.get("price");
    }

    public String getProductButtonText()
    {
        return values.get("productButtonText");
    }

    public String getProductDescription()
    {
        return values.get("productDescription");
    }

    public String getProductId()
    {
        return values.get("productId");
    }

    public String getProductName()
    {
        return values.get("productName");
    }

    public String getPromotionType()
    {
        return values.get("promotionType");
    }

    /**
     * Int values are parsed from the stored text on every call.
     */
    public int getBatchFascicleBindFlag()
    {
        return toInt(values.get("batchFascicleBindFlag"));
    }

    public int getBatchFascicleButtonType()
    {
        return toInt(values.get("batchFascicleButtonType"));
    }

    public int getCatalogBindFlag()
    {
        return toInt(values.get("catalogBindFlag"));
    }

    public int getCatalogBlockOrder()
    {
        return toInt(values.get("catalogBlockOrder"));
    }

    public int getCatalogButtonType()
    {
        return toInt(values.get("catalogButtonType"));
    }

    public int getFascicleBlockOrder()
    {
        return toInt(values.get("fascicleBlockOrder"));
    }

    public int getProductBindFlag()
    {
        return toInt(values.get("productBindFlag"));
    }

    public int getProductBlockOrder()
    {
        return toInt(values.get("productBlockOrder"));
    }

    public int getProductButtonType()
    {
        return toInt(values.get("productButtonType"));
    }

    /**
     * Overwrites the stored value, so the matching getter returns this text afterwards.
     */
    public void setCatalogButtonText(String text)
    {
        values.put("catalogButtonText", text);
    }

    public void setProductButtonText(String text)
    {
        values.put("productButtonText", text);
    }

}

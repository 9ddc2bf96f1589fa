// Replacement for the Soomla store's StoreInventory (Soomla is not served): keeps the balance of each
// currency and good in the app's preferences, gives, takes (never below 0) and buys, and posts the
// balance events on the store's bus. A currency pack given adds its amount of its currency.
package com.soomla.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.soomla.BusProvider;
import com.soomla.SoomlaApp;
import com.soomla.store.data.StoreInfo;
import com.soomla.store.domain.VirtualItem;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.exceptions.InsufficientFundsException;
import com.soomla.store.exceptions.VirtualItemNotFoundException;
import com.soomla.store.events.CurrencyBalanceChangedEvent;
import com.soomla.store.events.GoodBalanceChangedEvent;

public class StoreInventory
{
    /**
     * Balances are kept here as plain ints under each item id, unlike Soomla's store, which keeps
     * them encrypted under the secret given to Soomla.initialize.
     */
    private static SharedPreferences balances()
    {
        return SoomlaApp.getAppContext().getSharedPreferences("soomla_store_balances", Context.MODE_PRIVATE);
    }

    public static int getVirtualItemBalance(String itemId) throws VirtualItemNotFoundException
    {
        StoreInfo.getVirtualItem(itemId);
        return balances().getInt(itemId, 0);
    }

    public static void giveVirtualItem(String itemId, int amount) throws VirtualItemNotFoundException
    {
        change(StoreInfo.getVirtualItem(itemId), amount);
    }

    public static void takeVirtualItem(String itemId, int amount) throws VirtualItemNotFoundException
    {
        change(StoreInfo.getVirtualItem(itemId), -amount);
    }

    public static void buy(String itemId, String payload) throws VirtualItemNotFoundException, InsufficientFundsException
    {
        StoreInfo.getPurchasableItem(itemId).getPurchaseType().buy(payload);
    }

    private static void change(VirtualItem item, int amount) throws VirtualItemNotFoundException
    {
        if (item instanceof VirtualCurrencyPack) {
            VirtualCurrencyPack pack = (VirtualCurrencyPack) item;
            change(StoreInfo.getVirtualItem(pack.getCurrencyItemId()), amount * pack.getCurrencyAmount());
            return;
        }
        int balance;
        synchronized (StoreInventory.class) {
            balance = Math.max(0, balances().getInt(item.getItemId(), 0) + amount);
            balances().edit().putInt(item.getItemId(), balance).commit();
        }
        if (item instanceof VirtualCurrency)
            BusProvider.getInstance().post(new CurrencyBalanceChangedEvent(item.getItemId(), balance, amount));
        else
            BusProvider.getInstance().post(new GoodBalanceChangedEvent(item.getItemId(), balance, amount));
    }
}

/*
 * Plain holder for one account row: its label and whether it starts checked.
 */
package brameza.commerce.component;

/**
 * 账户选择框的一项
 */
public class AccountItem {
    public String name;
    public boolean checked;

    public AccountItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
}

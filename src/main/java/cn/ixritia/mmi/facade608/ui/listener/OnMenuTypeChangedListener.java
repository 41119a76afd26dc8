package cn.ixritia.mmi.facade608.ui.listener;

import cn.ixritia.mmi.facade608.model.MainMenu;

public interface OnMenuTypeChangedListener {

	/**
	 * 菜单切换触发事件
	 * @param typeId 当前选中菜单的类型id
	 * @param subType 当前选中子菜单对象
	 */
	public void onMenuTypeChanged(int typeId, MainMenu subType);
	
}

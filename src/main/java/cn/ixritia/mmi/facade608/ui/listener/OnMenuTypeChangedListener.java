package cn.ixritia.mmi.facade608.ui.listener;

import cn.ixritia.mmi.facade608.model.MainMenu;

/**
 * Implemented by whoever must react when the left menu selection changes.
 */
public interface OnMenuTypeChangedListener {

	/**
	 * 菜单切换触发事件
	 * @param position 当前选中菜单的位置
	 * @param subType 当前选中子菜单对象
	 */
	public void onMenuTypeChanged(int position, MainMenu subType);
	
}

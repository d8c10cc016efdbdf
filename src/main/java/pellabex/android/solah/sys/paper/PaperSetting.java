/*
 * Holds the configuration for one paper class: the class to build, its default group and layout
 * ids, an optional default parent class and a set of mode flags, plus a stack of the instances it
 * has created. Both constructors clear every field and then apply the same defaults through
 * setConstructor: in use, class-single, group class-single, single instance, remove-behind and no
 * child life. The chainable setters return this so modes can be changed after construction, and
 * the getters read them back. create() builds an instance by reflection and pushes it, and
 * instance() returns the newest one while single-instance mode is set. Every public method is
 * synchronized on the setting object.
 */
package pellabex.android.solah.sys.paper;

import pellabex.android.solah.sys.SolahActivity;

import java.util.Stack;

/**
 * 페이퍼 세팅 클래스입니다.
 */
public class PaperSetting {

	/**
	 * Each enum pairs a constant with an int from getValue(); here use maps to 1 and unuse to 0.
	 */
	public enum UseType { TYPE_USE (1), TYPE_UNUSE (0);
	private final int value;
	UseType(int value) { this.value = value; }
	public int getValue() { return this.value; }
	};
	/**
	 * Instance-single is 1, class-single 2 and multi 3, and GroupMode below uses the same
	 * numbering.
	 */
	public enum AloneMode { MODE_INSTANCE_SINGLE (1), MODE_CLASS_SINGLE (2), MODE_MULTI (3);
	private final int value;
	AloneMode(int value) { this.value = value; }
	public int getValue() { return this.value; }
	};
	public enum GroupMode { GROUP_INSTANCE_SINGLE (1), GROUP_CLASS_SINGLE (2), GROUP_MULTI (3);
	private final int value;
	GroupMode(int value) { this.value = value; }
	public int getValue() { return this.value; }
	};
	
	public enum InstanceMode { INSTANCE_SINGLE (1), INSTANCE_MULTI (2);
	private final int value;
	InstanceMode(int value) { this.value = value; }
	public int getValue() { return this.value; }
	};
	
	public enum RemoveType { REMOVE_SINGLE (0), REMOVE_BEHIND (1);
	private final int value;
	RemoveType(int value) { this.value = value; }
	public int getValue() { return this.value; }
	};
	
	/**
	 * Filled only by create(), newest on top; instance() reads the top element without removing
	 * it.
	 */
	private Stack<PaperCompat> mInstances;
	private Class<?> mMyClass;
	private Class<?> mDefaultParentClass;
	private int mDefaultGroupId;
	private int mDefaultLayoutId;
	
	private UseType mUseType;
	private AloneMode mMode;
	private GroupMode mGroupMode;
	private InstanceMode mInstacneMode;
	private RemoveType mRemoveType;
	private boolean mWithChildLife;
	
	public PaperSetting(Class<?> myClass, int defaultGroupId, int defaultLayoutId) {
		mInstances = new Stack<PaperCompat>();
		mMyClass = null;
		mDefaultParentClass = null;
		mUseType = null;
		mMode = null;
		mGroupMode = null;
		mInstacneMode = null;
		mRemoveType = null;
		mWithChildLife = false;
		
		// setConstructor overwrites the nulls assigned above, so a finished object never has a
		// null mode.
		setConstructor(myClass, defaultGroupId, defaultLayoutId);
	}
	
	public PaperSetting(Class<?> myClass, int defaultGroupId, int defaultLayoutId, Class<?> defaultParentClass) {
		mInstances = new Stack<PaperCompat>();
		mMyClass = null;
		mDefaultParentClass = null;
		mUseType = null;
		mMode = null;
		mGroupMode = null;
		mInstacneMode = null;
		mRemoveType = null;
		mWithChildLife = false;
		
		setConstructor(myClass, defaultGroupId, defaultLayoutId, defaultParentClass);		
	}
	
	private void setConstructor(Class<?> myClass, int defaultGroupId, int defaultLayoutId) {
		mMyClass = myClass;
		mDefaultGroupId = defaultGroupId;
		mDefaultLayoutId = defaultLayoutId;
		use();
		setSingle();
		setGroupSingle();
		setSingleInstance();
		setRemoveBehind();
		mWithChildLife = false;
	}
	
	private void setConstructor(Class<?> myClass, int defaultGroupId, int defaultLayoutId, Class<?> parentClass) {
		// Running the three-argument setup first keeps the defaults identical for both
		// constructors, with only the parent class added.
		setConstructor(myClass, defaultGroupId, defaultLayoutId);
		mDefaultParentClass =  parentClass;
	}
	
	//////////////////////////////////////////////////////
	public synchronized PaperCompat instance() {
		// Only INSTANCE_SINGLE with at least one created instance returns a value; with an empty
		// stack the case falls through to null, and INSTANCE_MULTI has no case, so it returns null
		// too.
		switch(mInstacneMode) {
			case INSTANCE_SINGLE:{
				if(mInstances.size() > 0)
					return mInstances.lastElement();
			}
		}
		
		return null;
	}
	
	public synchronized PaperCompat create(SolahActivity parent) {
		// The paper class needs a public constructor taking exactly one SolahActivity, because
		// getConstructor finds only public constructors with that exact signature.
		Class<?>[] requestConstrcutorParams = new Class<?>[] { SolahActivity.class }; 
		PaperCompat instance = null;
		try {
			instance = (PaperCompat)mMyClass.getConstructor(requestConstrcutorParams).newInstance(parent);
		} catch (Exception e) {
			e.printStackTrace();
			instance = null;
		} 
		if(instance != null)
			mInstances.push(instance);
			
		return instance;
	}
	
	public synchronized Class<?> getMyClass() {
		return mMyClass;
	}
	
	public synchronized Class<?> getDefaultParentClass() {
		return mDefaultParentClass;
	}
	
	//////////////////////////////////////////////////////
	
	public synchronized PaperSetting use() {
		mUseType = UseType.TYPE_USE;
		return this;
	}
	
	public synchronized PaperSetting unuse() {
		mUseType = UseType.TYPE_UNUSE;
		return this;
	}
	
	/**
	 * setSingle selects MODE_CLASS_SINGLE; MODE_INSTANCE_SINGLE comes from setInstanceSingle.
	 */
	public synchronized PaperSetting setSingle() {
		mMode = AloneMode.MODE_CLASS_SINGLE;
		return this;
	}
	
	public synchronized PaperSetting setInstanceSingle() {
		mMode = AloneMode.MODE_INSTANCE_SINGLE;
		return this;
	}
	
	public synchronized PaperSetting setMulti() {
		mMode = AloneMode.MODE_MULTI;
		return this;
	}
	
	/**
	 * As with setSingle, the plain name picks the class-single group mode.
	 */
	public synchronized PaperSetting setGroupSingle() {
		mGroupMode = GroupMode.GROUP_CLASS_SINGLE;
		return this;
	}
	
	public synchronized PaperSetting setGroupInstanceSingle() {
		mGroupMode = GroupMode.GROUP_INSTANCE_SINGLE;
		return this;
	}
	
	public synchronized PaperSetting setGroupMulti() {
		mGroupMode = GroupMode.GROUP_MULTI;
		return this;
	}
	
	public synchronized PaperSetting setSingleInstance() {
		mInstacneMode = InstanceMode.INSTANCE_SINGLE;
		return this;
	}
	
	public synchronized PaperSetting setMultiInstance() {
		mInstacneMode = InstanceMode.INSTANCE_MULTI;
		return this;
	}
	
	public synchronized PaperSetting setRemoveSingle() {
		mRemoveType = RemoveType.REMOVE_SINGLE;
		return this;
	}
	
	public synchronized PaperSetting setRemoveBehind() {
		mRemoveType = RemoveType.REMOVE_BEHIND;
		return this;
	}
	
	public synchronized PaperSetting setWithChildLife(boolean value) {
		mWithChildLife = value;
		return this;
	}
	
	/**
	 * The layout id can be replaced after construction, while the group id and class have no
	 * setter here.
	 */
	public synchronized PaperSetting setDefaultLayoutId(int id) {
		mDefaultLayoutId = id;
		return this;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	
	public synchronized UseType getUseType() {
		return mUseType;
	}
	
	public synchronized AloneMode getAloneMode() {
		return mMode;
	}
	
	public synchronized GroupMode getGroupMode() {
		return mGroupMode;
	}
	
	public synchronized InstanceMode getInstacneMode() {
		return mInstacneMode;
	}
	
	public synchronized RemoveType getRemoveType() {
		return mRemoveType;
	}
	
	public synchronized boolean isWithChildLife() {
		return mWithChildLife;
	}
	
	public synchronized int getDefaultLayoutId() {
		return mDefaultLayoutId;
	}
	
	public synchronized int getDefaultGroupId() {
		return mDefaultGroupId;
	}
}

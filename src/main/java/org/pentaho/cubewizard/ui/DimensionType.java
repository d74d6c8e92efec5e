/*
 * A node in the dimension tree, flagged as a dimension, hierarchy or level, that keeps its
 * children in dimList and serves its properties through IPropertySource2. Each node starts with
 * four required properties and their default values, and each kind's flag setter strips the ones
 * that kind does not use. An optional list of MeasureType columns becomes the available
 * descriptors, which can be moved into the required list. addDimension and removeDimension change
 * the structure and fire add or remove events, and setPropertyValue fires modify.
 */
package org.pentaho.cubewizard.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class DimensionType extends DimensionModel implements IPropertySource2{
	
	/**
	 * Child nodes in display order; getDimensionList returns this list itself, not a copy.
	 */
	protected List dimList;
	protected boolean isDimension = false;
	protected boolean isHierarchy = false;
	protected boolean isLevel = false;
	protected String priKeyColName;
	
	/**
	 * Shared stateless visitors that add and remove dispatch through accept.
	 */
	private static IDimensionModelVisitor adder = new Adder();
	private static IDimensionModelVisitor remover = new Remover();
	private TextPropertyDescriptor namePropDesc;
	private TextPropertyDescriptor nameColPropDesc;
	private TextPropertyDescriptor hasAllPropDesc;
	private TextPropertyDescriptor uniqueMembersPropDesc;
	/**
	 * Maps a property id to its value. When a name is given to a constructor, that name is stored
	 * under both the name and nameColumn keys.
	 */
	private HashMap propMap;
	/**
	 * Column descriptors the user can pick from, headed by a placeholder entry; empty when no
	 * column list is given.
	 */
	private ArrayList availablePropDescArr;
	/**
	 * Ordered properties that apply to this node.
	 */
	private ArrayList requiredPropDescArr;
	private String tblName = ""; //$NON-NLS-1$
	private String typeName = ""; //$NON-NLS-1$
	private String columnName = ""; //$NON-NLS-1$
	
	public DimensionType(){
		initialize(null);
	}
	public DimensionType(String name){
		initialize(null);
		setName(name);
		// The nameColumn default is replaced, so a named node's name column starts out equal to
		// its name.
		propMap.put(nameColPropDesc.getId(),name);
	}
	public DimensionType(ArrayList propArr){
		initialize(propArr);
	}
	public DimensionType(String name,ArrayList propArr){
		// Calls initialize first so that propMap and the descriptors exist before setName writes
		// to them.
		this(propArr);
		setName(name);
		propMap.put(nameColPropDesc.getId(),name);
	}
	/**
	 * Creates the four required descriptors with the defaults name, nameColumn, true and false.
	 * setDimension(false) only stores the flag, because properties are removed only on true.
	 */
	private void initialize(ArrayList propArr){
		dimList       = new ArrayList();
		availablePropDescArr = new ArrayList();
		requiredPropDescArr = new ArrayList();
		propMap = new HashMap();
		setDimension(false);
		namePropDesc   = new TextPropertyDescriptor("name","name"); //$NON-NLS-1$ //$NON-NLS-2$
		nameColPropDesc = new TextPropertyDescriptor("nameColumn","nameColumn"); //$NON-NLS-1$ //$NON-NLS-2$
		hasAllPropDesc = new TextPropertyDescriptor("hasAll","hasAll"); //$NON-NLS-1$ //$NON-NLS-2$
		uniqueMembersPropDesc = new TextPropertyDescriptor("uniqueMembers","uniqueMembers"); //$NON-NLS-1$ //$NON-NLS-2$
		
		//Update the default values for the required properties
		requiredPropDescArr.add(namePropDesc);
		requiredPropDescArr.add(nameColPropDesc);
		requiredPropDescArr.add(hasAllPropDesc);
		requiredPropDescArr.add(uniqueMembersPropDesc);
		
		propMap.put(namePropDesc.getId(),"name"); //$NON-NLS-1$
		propMap.put(nameColPropDesc.getId(),"nameColumn"); //$NON-NLS-1$
		propMap.put(hasAllPropDesc.getId(),"true"); //$NON-NLS-1$
		propMap.put(uniqueMembersPropDesc.getId(),"false"); //$NON-NLS-1$

		if(propArr!=null)
			addTableColProperties(propArr);
	}
	private static class Adder implements IDimensionModelVisitor{
		public void visitDimensionType(DimensionType dimension, Object argument) {
			((DimensionType)argument).addDimension(dimension);
		}
	}
	private static class Remover implements IDimensionModelVisitor{
		public void visitDimensionType(DimensionType dimension, Object argument) {
			((DimensionType)argument).removeDimension(dimension);
			// The detached node is given the null listener.
			dimension.addListener(NullDeltaListener.getSoleInstance());
		}
	}
	public List getDimensionList(){
		return dimList;
	}
	
	/**
	 * Sets the child's parent link before firing, so a listener that reads getParent sees this
	 * node. No check for duplicates is made.
	 */
	protected void addDimension(DimensionType dim){
		dimList.add(dim);
		dim.parent = this;
		fireAdd(dim);
	}
	
	public void remove(DimensionModel toRemove){
		toRemove.accept(remover,this);
	}
	
	/**
	 * The child's parent field still points here, which lets the viewer's remove handler refresh
	 * this node.
	 */
	protected void removeDimension(DimensionType dim){
		dimList.remove(dim);
		dim.addListener(NullDeltaListener.getSoleInstance());
		fireRemove(dim);
	}
	
	public void add(DimensionModel toAdd){
		toAdd.accept(adder,this);
	}
	
	public int size(){
		return getDimensionList().size();
	}
	
	public void accept(IDimensionModelVisitor visitor, Object passAlongArgument) {
		visitor.visitDimensionType(this, passAlongArgument);
	}
	public boolean isDimension() {
		return isDimension;
	}
	/**
	 * A dimension keeps only the name property; passing false restores nothing that was removed.
	 */
	public void setDimension(boolean isDimension) {
		this.isDimension = isDimension;
		if(isDimension)
		{
			requiredPropDescArr.remove(nameColPropDesc);
			propMap.remove(nameColPropDesc.getId());
			requiredPropDescArr.remove(hasAllPropDesc);
			propMap.remove(hasAllPropDesc.getId());
			requiredPropDescArr.remove(uniqueMembersPropDesc);
			propMap.remove(uniqueMembersPropDesc.getId());
			
		}	
	}
	
	public boolean isPropertyResettable(Object id) {
		return false;
	}
	
	public boolean isPropertySet(Object id) {
		return false;
	}
	
	public Object getEditableValue() {
		return null;
	}
	
	/**
	 * The properties view sees the column descriptors; the required ones come from
	 * getReqPropertyDescriptors.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return (IPropertyDescriptor[])availablePropDescArr.toArray(new IPropertyDescriptor[0]);
	}
	
	public IPropertyDescriptor[] getReqPropertyDescriptors() {
		return (IPropertyDescriptor[])requiredPropDescArr.toArray(new IPropertyDescriptor[0]);
	}

	public Object getPropertyValue(Object id) {
		return propMap.get(id);
	}

	public void resetPropertyValue(Object id) {
	}

	/**
	 * The name is also updated when the id is the same object as the name descriptor's id. Every
	 * call fires a modify event.
	 */
	public void setPropertyValue(Object id, Object value) {
		propMap.put(id,value);
		if(id == namePropDesc.getId())
			this.setName(value.toString());
		fireModify(this);
	}
	
	/**
	 * Replaces the available descriptors rather than adding to them. Each column's source field
	 * serves as both id and label; for example, two columns give three entries, counting the
	 * placeholder.
	 */
	public void addTableColProperties(ArrayList colArr)
	{
		availablePropDescArr = null;
		availablePropDescArr = new ArrayList();
		TextPropertyDescriptor propDescDefault =  new TextPropertyDescriptor(Messages.getString("DimensionPropertyList.PROPERTY_SELECT"),Messages.getString("DimensionPropertyList.PROPERTY_SELECT")); //$NON-NLS-1$ //$NON-NLS-2$
		availablePropDescArr.add(propDescDefault);
		
		for(int i=0;i<colArr.size();i++)
		{
			MeasureType measureObj = (MeasureType)colArr.get(i);
			String sourceField = measureObj.getSourceField();
			TextPropertyDescriptor propDesc =  new TextPropertyDescriptor(sourceField,sourceField);
			availablePropDescArr.add(propDesc);
		}
	}
	
	/**
	 * Matches by id string, so any descriptor with one of these four ids counts as built in.
	 */
	public boolean isPredefinedProperty(IPropertyDescriptor propDesc) {
		boolean result = false;
		if((propDesc.getId()).equals("name") || 
		   (propDesc.getId()).equals("nameColumn") ||
		   (propDesc.getId()).equals("hasAll") ||
		   (propDesc.getId()).equals("uniqueMembers") ) // these are defined by us.
			result = true;
		return result;
	}
	
	/**
	 * propIndex must be between 0 and the current list size, or ArrayList.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addToReqProperty(IPropertyDescriptor propDesc, int propIndex,String value){
		requiredPropDescArr.add(propIndex, propDesc);
		propMap.put(propDesc.getId(),value);
	}
	
	/**
	 * Returns the descriptor's former position so that addToReqProperty can restore it. A built-in
	 * property or a missing descriptor gives -1, and the value stays in propMap.
	 */
	public int removeProperty(IPropertyDescriptor propDesc){
		int propIndex = -1;
		if(!isPredefinedProperty(propDesc))
		{
			propIndex = requiredPropDescArr.indexOf(propDesc);
			requiredPropDescArr.remove(propDesc);
		}
		return propIndex;	
	}
	
	public String getTblName() {
		return tblName;
	}
	
	public void setTblName(String tblName) {
		this.tblName = tblName;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public boolean isHierarchy() {
		return isHierarchy;
	}
	
	/**
	 * A hierarchy keeps name and hasAll.
	 */
	public void setHierarchy(boolean isHierarchy) {
		this.isHierarchy = isHierarchy;
		if(isHierarchy)
		{
			requiredPropDescArr.remove(nameColPropDesc);
			propMap.remove(nameColPropDesc.getId());	
			requiredPropDescArr.remove(uniqueMembersPropDesc);
			propMap.remove(uniqueMembersPropDesc.getId());
		}	
	}
	
	/**
	 * Keeps the name property value in step with the model name.
	 */
	public void setName(String name){
			propMap.put(namePropDesc.getId(),name);
			super.setName(name);
	}
	
	/**
	 * A level keeps name, nameColumn and uniqueMembers.
	 */
	public void setLevel(boolean isLevel) {
		this.isLevel = isLevel;
		if(isLevel)
		{
			requiredPropDescArr.remove(hasAllPropDesc);
			propMap.remove(hasAllPropDesc.getId());	
		}	
	}
	
	public String getPriKeyColName() {
		return priKeyColName;
	}
	
	public void setPriKeyColName(String priKeyColName) {
		this.priKeyColName = priKeyColName;
	}
	
}

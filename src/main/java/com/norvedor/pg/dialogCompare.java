/*
 * Shows one pair of records that disagree, mobile on the left and local on the right, in a modal
 * dialog, and lets the user copy one side over the other. The constructor builds the two groups,
 * then the buttons, then sizes, centres and opens the shell. The buttons rely on that order,
 * because createButtons moves m_y down after both groups have been placed at the original m_y. The
 * ">>" button writes the mobile values into the local store, the "<<" button queues an EDIT
 * carrying the local values for the connection worker, and either one closes the dialog.
 */
package com.norvedor.pg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class dialogCompare implements SelectionListener{

	private Shell m_dialog;
	private listData m_mobileData;
	private listData m_localData;
	private genPassPage m_parent;
	private Button btnToMobile;
	private Button btnToLocal;
	/**
	 * Top-left origin shared by both groups and the buttons; createButtons adds 20 to m_y, so
	 * after that call it marks the button row rather than the group row.
	 */
	public int m_x = 5;
	public int m_y = 5;
	
	/*
	 * Constructor
	 */
	public dialogCompare(genPassPage parent, listData mobileData, listData localData){
		m_parent = parent;
		m_dialog = new Shell(parent.m_shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		m_mobileData = mobileData;
		m_localData = localData;
		createDialog();		
		m_dialog.setSize(470, 140);
		// The centring uses a 400 by 170 box rather than the 470 by 140 size set above, so with
		// the parent at x 100 and width 600 the dialog goes to x 200.
		m_dialog.setLocation(parent.m_shell.getBounds().x + (parent.m_shell.getBounds().width - 400)/2,
				parent.m_shell.getBounds().y + (parent.m_shell.getBounds().height - 170)/2);
		m_dialog.open();
	}
	
	/*
	 * create Dialog
	 */
	public void createDialog(){
		createMobileGroup();
		createLocalGroup();
		createButtons();
	}
	
	/*
	 * to set local data 
	 */
	public void createLocalGroup(){
		int gp_x = 10;
		int gp_y = 15;
		int value_x = 65;
		int lb_size = 120;
		Group localGroup = new Group(m_dialog, SWT.NONE);
		localGroup.setText("LocalData");
		
		Label label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("SiteName : ");
		label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_localData.strSiteName);
		gp_y += 20;
		label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("ID : ");
		label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_localData.strId);
		gp_y += 20;
		label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("Reg_Date : ");
		label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_localData.strRegDate);
		gp_y += 20;
		label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("Arrange : ");
		label = new Label(localGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_localData.strArrange);		
		gp_y += 25;
		
		// The height comes from the rows laid out: 15 plus three steps of 20 plus the final 25
		// gives 100. The group sits 250 to the right of the mobile group, leaving room for the
		// buttons at m_x+210.
		localGroup.setBounds(m_x+250, m_y, 200, gp_y);
	}
	
	/*
	 * to set mobile data
	 */
	public void createMobileGroup(){
		int gp_x = 10;
		int gp_y = 15;
		int value_x = 65;
		int lb_size = 120;
		Group mobileGroup = new Group(m_dialog, SWT.NONE);
		mobileGroup.setText("MobileData");
		
		Label label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("SiteName : ");
		label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_mobileData.strSiteName);
		gp_y += 20;
		label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("ID : ");
		label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_mobileData.strId);
		gp_y += 20;
		label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("Reg_Date : ");
		label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_mobileData.strRegDate);
		gp_y += 20;
		label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("Arrange : ");
		label = new Label(mobileGroup, SWT.NONE);
		label.setBounds(gp_x + value_x, gp_y, lb_size, 20);
		label.setText(m_mobileData.strArrange);		
		gp_y += 25;
		
		mobileGroup.setBounds(m_x, m_y, 200, gp_y);
	}
	
	/*
	 * to create button to move the data from mobile to local or local to mobile.
	 */
	public void createButtons(){
		m_y += 20;
		btnToMobile = new Button(m_dialog, SWT.NONE);
		btnToMobile.setText("<<");
		// With m_y already moved from 5 to 25, "<<" sits at y 25 and ">>" 35 below it at y 60, in
		// the gap between the two groups.
		btnToMobile.setBounds(m_x+210, m_y, 30, 30);
		btnToMobile.addSelectionListener(this);
		btnToLocal = new Button(m_dialog, SWT.NONE);
		btnToLocal.setText(">>");
		btnToLocal.setBounds(m_x+210, m_y + 35, 30, 30);
		btnToLocal.addSelectionListener(this);
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
		
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Both buttons share this listener, so the event source picks the direction. The local
		// update is keyed by the mobile site name, which equals the local one because compareList
		// only pairs records with the same site name.
		if(event.getSource() == btnToLocal){
			// if button is for local, then update data from mobile
			manageDB.updateData(m_mobileData.strSiteName, 
					m_mobileData.strSiteName, 
					m_mobileData.strId, 
					m_mobileData.strRegDate, 
					m_mobileData.strArrange);
			// and, refresh the table in this application
			m_parent.refreshTable();
		}else if(event.getSource() == btnToMobile){
			// if button is for mobile, then sent the command to mobile 
			// to edit mobile data with local data.
			connMerge.setCommand(connMerge.COMMAND_EDIT, m_localData);
		}
		// Reached from either button, so each dialog settles its pair at most once.
		m_dialog.dispose();
	}
}

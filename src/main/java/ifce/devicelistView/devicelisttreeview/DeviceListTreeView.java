package ifce.devicelistView.devicelisttreeview;

import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInterface;

import ifce.devicelistView.DeviceList;
import ifce.devicelistView.DeviceListNode;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

/**
 * Tree view of the devices from DeviceDB, each with its features as children; selecting an item
 * shows its view in the feature pane.
 */
public class DeviceListTreeView implements DeviceList
{
	private TreeView<DeviceListNode> treeViewDevices;
	
	
	// This is where we will display all device info and services info
	private AnchorPane FeatureViewPane;

	
	// Sets the pane used to display the FeatureViewPane
	public void SetFeatureViewPane(Parent Pane)
	{
		// The pane must be an AnchorPane or this cast throws. It must be set before any selection
		// change, because ShowDeviceDetails clears it.
		this.FeatureViewPane = (AnchorPane) Pane;
	}
	

	// Create and/or return this DeviceListView object
	@Override public Parent GetDeviceListView() 
	{	
		// Create device list if it is null
		
		if(treeViewDevices == null)
		{
			// Create treeview
			// All devices and services (if any)
			// are listed here
			treeViewDevices = new TreeView<DeviceListNode>();	

			
			// get css stylesheet for this view
			treeViewDevices.getStylesheets().add(getClass().getResource("DeviceListTreeview.css").toExternalForm());		
			treeViewDevices.getStyleClass().add("tree-devicelistview");

			// Add listener to update the display when a
			// cell in the treeview is selected; added once, with the tree view
			treeViewDevices.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
			{		
				// newValue is null when the selection is cleared, and then the pane is emptied.
				if(newValue != null)
			    {
			    	DeviceListNode selectedNode = newValue.getValue();
			    	ShowDeviceDetails(selectedNode);
			    }
				else
				{
					ShowDeviceDetails(null);
				}
			});
			
		}

		// Hidden dummy root node
		// The devices and their features are added below it
		TreeItem<DeviceListNode> root = new TreeItem<>(new DummyNode());
				
		// The tree view is built once, but every call replaces the root, so the tree shows the
		// device list as it is at this call.
		treeViewDevices.setShowRoot(false);
		treeViewDevices.setRoot(root);
		
		// If a device or its features throw here, the items already added stay in the tree and the
		// rest are skipped.
		try
		{			
			// Populate this treeview's root with the devices from  DeviceDB
			ObservableList<DeviceInterface> deviceList = DeviceDB.getInstance().getDeviceList();

			for(DeviceInterface device : deviceList)
			{		
				TreeItem<DeviceListNode> deviceItem = new TreeItem<>((DeviceListNode) device);
				root.getChildren().add(deviceItem);							

				// Add children nodes to this device item
				List<DeviceFeatureInterface> deviceFeatureList = device.GetDeviceFeatures();

				for(DeviceFeatureInterface feature : deviceFeatureList) 
				{
					TreeItem<DeviceListNode> featureNode = new TreeItem<>((DeviceListNode) feature);
					deviceItem.getChildren().add(featureNode);
				}	
			}							
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}				
						
		// Create the REF. method for the cells in this treeview
		// This is a factory that return a reference to the method that creates each cell
		treeViewDevices.setCellFactory(treeView -> new TreeCell<DeviceListNode>() 
		{			
			// A cell "is" a DeviceListNode object 
			// which is either a DeviceInterface or a 
			// DeviceFeatureInterface but we treat it as a DeviceListNode
			@Override 
			public void updateItem(DeviceListNode node, boolean empty)  
			{
				// super.updateItem must run first so the cell's item and empty state are current.
				super.updateItem(node, empty);
			
				// Remove the disclosure node
				setDisclosureNode(null);
				
				if(empty == true) 
				{
					// A bound text property throws if set, so it is unbound before setText. Reused
					// cells may still be bound to a device name.
					textProperty().unbind();
					setText("");
					setGraphic(null);
					return;
				}
				else
				{				
					ImageView iv;

					if(node.IsDevice() == true)
					{
						// Binding keeps the cell text in step with the device name when it is
						// renamed.
						textProperty().bind(node.GetDeviceInfo().getDeviceNameP());
						iv = node.GetIv();								
					}				
					else if(node.IsFeature() == true)
					{						
						// This cell may have shown a device before, so the device-name binding is
						// dropped first.
						textProperty().unbind();
						setText(node.GetFeatureName());
						iv = node.GetIv();							
					} 
					else
					{
						throw new IllegalArgumentException("UpdateDeviceList(): Invalid DeviceListNode object received");
					}
					
					// Display the cell
					if(iv != null )
						setGraphic(iv);
					else
						setGraphic(null);
					
				}								
			}	
		});			

		// This handler toggles the expansion of a non-leaf
		// item when it is clicked once
		treeViewDevices.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent mouseEvent)
			{
		    	if(mouseEvent.getClickCount() == 1) 
		           {
		    		// Set the item so we can manipulate it 
		    		// if it is not null or a leaf node
		    		TreeItem<DeviceListNode> node = treeViewDevices.getSelectionModel().getSelectedItem();
	    		
		    		// Devices with no features are leaves, so a click on them does not toggle
		    		// anything.
		    		if(node != null && !node.isLeaf())
		    			{
						    if(node.isExpanded() == true)
							{
								node.setExpanded(false);
							}
							else
							{
								node.setExpanded(true);
							}	
		    			}
	            }					
			}
		});	

		
		return treeViewDevices;
	}


	// Display the parent device or service (or feature)
	// parameter for this view's parent panes
	private void ShowDeviceDetails(DeviceListNode node)
	{
		// Clear the pane
		this.FeatureViewPane.getChildren().clear();
			
			
		// The placeholder device named "No Device Found" shows no view. GetDeviceInfo is called on
		// features too, so it must not return null.
		if(node != null && !"No Device Found".equals(node.GetDeviceInfo().getDeviceName()))	
		{
			if(node.IsDevice() == true)
			{		
				try
				{
					Parent view = ((DeviceInterface) node).GetDeviceInfoViewPane();

					// Draw nested pane
					this.FeatureViewPane.getChildren().add(view);
					// Zero anchors on all sides stretch the view to fill the pane.
					AnchorPane.setTopAnchor(view, 0.0);
					AnchorPane.setBottomAnchor(view, 0.0);
					AnchorPane.setLeftAnchor(view, 0.0);
					AnchorPane.setRightAnchor(view, 0.0);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (node.IsFeature() == true)
			{			
				try
				{
					Parent view = ((DeviceFeatureInterface) node).GetFeatureViewPane();
									
					// Draw nested pane
					this.FeatureViewPane.getChildren().add(view);
					AnchorPane.setTopAnchor(view, 0.0);
					AnchorPane.setBottomAnchor(view, 0.0);
					AnchorPane.setLeftAnchor(view, 0.0);
					AnchorPane.setRightAnchor(view, 0.0);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Clear the pane if node is null
			this.FeatureViewPane.getChildren().clear();
		}
		
	}	// end ShowDeviceDetails()	
	
	
	@Override
	public void RefreshDeviceList() 
	{
	}


}	// end class

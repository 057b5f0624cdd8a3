/*
 * A JavaFX controller that keeps a list of configuration setups, each wrapping a bit stream file
 * with erase, program and verify flags, saves them as XML under the user's home directory, and
 * runs a SkollConfigurator on a worker thread for the selected setup. InitializeUI must run before
 * any button handler, because it loads or creates the model and installs the list cells and the
 * button bindings. Run sets ConfigurationInProgress, whose listener locks the list and global
 * input and copies the flag into ConfigurationDisabled. The configurator reports back through
 * iAmDone on the FX thread, and an action of 4 or 5 unlocks the UI.
 */
package devices.skoll.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.io.File;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class SkollConfigurationViewController implements SkollConfigurator.Callback {
	
	@FXML
	private AnchorPane anchorPaneSkollConfig;
	
	@FXML
	private ListView<SkollConfigurationSetup> listConfigurationSetup;
	
	@FXML
	private Button btnAddConfigSetup;
	
	@FXML
	private Button btnRemoveConfigSetup;
	
	@FXML
	private Button btnRun;
	
	/**
	 * Must be set through setDeviceInfo before Run; SkollConfigurator stores its native handle in
	 * this object.
	 */
	DeviceInfo deviceInfo;
	SkollconfigurationSetupModel skollConfigurationModel;
	/**
	 * Set true by Run and set false by iAmDone on action 4 or 5, or when starting the configurator
	 * throws; its listener mirrors the value into ConfigurationDisabled.
	 */
	BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false) ;	
	BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false) ;
	/**
	 * Starts true and is not changed in this class, so binding Run to it keeps Run disabled.
	 */
	BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true) ;

	
	@FXML
	void btnAddConfigSetupOnAction(ActionEvent event) {
		
		FileChooser bitFilechooser = new FileChooser();
		bitFilechooser.setTitle("Open Configuration Stream");
		bitFilechooser.getExtensionFilters().addAll(
		         new ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
		         new ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
		         new ExtensionFilter("Binary Configuration Stream", "*.bin"),
		         new ExtensionFilter("All Files", "*.*"));
		// Returns null when the dialog is cancelled, in which case nothing is added.
		File confFile = bitFilechooser.showOpenDialog(new Stage());
		
		if(confFile != null){
			SkollConfigurationSetup configSetup = new SkollConfigurationSetup(new BitStream(confFile));
			skollConfigurationModel.AddConfigurationSetup(configSetup);
		}
		
		// Runs even after a cancel, rewriting the unchanged model to disk.
		SaveConfigSetups();
		
	}

	@FXML
	void btnRemoveConfigSetupOnAction(ActionEvent event) {
		SkollConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
		if(selectedItem != null){
			skollConfigurationModel.RemoveConfigurationSetup(selectedItem);
			SaveConfigSetups();
		}
		
	}

	@FXML
	void btnRunOnAction(ActionEvent event) {
		
		ConfigurationInProgress.set(true);
		
		try{
			// Run is disabled while nothing is selected, so a setup is normally present here; if
			// InitConfigurator throws, the catch clears the in-progress flag so the UI is unlocked
			// again.
			SkollConfigurator conf = new SkollConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
			conf.InitConfigurator();
			// The callback is set before the thread starts, so the completion report always
			// reaches this controller.
			conf.setProgressCallback(this);
			// The erase, program and verify calls run on this thread, keeping them off the FX
			// thread.
			Thread configThread = new Thread(conf);
			configThread.start();
		}catch (Exception e) {
			IFCEException.LogStackTrace(e);
			ConfigurationInProgress.set(false);
		}
		
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Writes the whole model and overwrites the previous file; failures are only logged, so the
	 * file can fall behind what the UI shows.
	 */
	public void SaveConfigSetups (){

		try {
			//Write Skoll Configuration Setups
			JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(skollConfigurationModel, new File(System.getProperty("user.home")+"\\.numatolab\\ifce\\SkollConfigurationSetups.xml"));
		} catch (Exception e) {
			IFCEException.LogStackTrace(e);
		}

	}

	public void InitializeUI() {
		// The directory is created here so a later save has a parent directory; the result of
		// mkdirs is not checked.
		File settingsDir = new File (System.getProperty("user.home")+"\\.numatolab\\ifce\\");
		if(! settingsDir.exists()){
			try{
				settingsDir.mkdirs();
			}catch(SecurityException e){
				IFCEException.LogStackTrace(e);
			}
		}
		
		File SkollConfigurationSetups = new File (System.getProperty("user.home")+"\\.numatolab\\ifce\\SkollConfigurationSetups.xml");	
		if (SkollConfigurationSetups.exists()){
			
			try {
				JAXBContext context = JAXBContext.newInstance(SkollconfigurationSetupModel.class);
				Unmarshaller unmarshaller = context.createUnmarshaller();
				// A file that cannot be read falls back to an empty model, and the next save
				// replaces that file.
				skollConfigurationModel = (SkollconfigurationSetupModel) unmarshaller.unmarshal(SkollConfigurationSetups);
			} catch (Exception e) {
				IFCEException.LogStackTrace(e);
				skollConfigurationModel = new SkollconfigurationSetupModel();
			}
			
		}else{
			skollConfigurationModel = new SkollconfigurationSetupModel();
		}
		
		ObservableList<SkollConfigurationSetup> configurationSetupList = skollConfigurationModel.GetConfigurationSetupList();
		
		// The view shows the model's own list, so adding and removing through the model updates
		// the rows.
		listConfigurationSetup.setItems(configurationSetupList);

		listConfigurationSetup.setCellFactory(new Callback<ListView<SkollConfigurationSetup>, ListCell<SkollConfigurationSetup>>() {

			@Override
			public ListCell<SkollConfigurationSetup> call(ListView<SkollConfigurationSetup> p) {

				ListCell<SkollConfigurationSetup> configSetupCell = new ListCell<SkollConfigurationSetup>() {


					@Override
					protected void updateItem(SkollConfigurationSetup item, boolean empty) {
						// Calling the superclass first keeps the cell's item and empty state
						// current before the graphic is rebuilt.
						super.updateItem(item, empty);
						if (!empty && item != null ) {  
							// A new row graphic is built on every update, with each control bound
							// to the properties of this setup.
							HBox hBox = new HBox();
							ImageView imageView = new ImageView();

							ToggleButton btnErase = new ToggleButton();
							btnErase.setText("E");
							btnErase.getStyleClass().add("common-pushbutton-configsetuplist");
							btnErase.setTooltip(new Tooltip("Enable/Disable Erase Operation"));
							// The bidirectional binding writes the toggle into the setup flag that
							// SkollConfigurator.run reads, and the listener saves after every
							// change.
							btnErase.selectedProperty().bindBidirectional(item.getEraseProperty());
							btnErase.selectedProperty().addListener((ob,oldVal,newVal) -> {SaveConfigSetups();});
							
							ToggleButton btnProgram = new ToggleButton();
							btnProgram.setText("P");
							btnProgram.getStyleClass().add("common-pushbutton-configsetuplist");
							btnProgram.setTooltip(new Tooltip("Enable/Disable Program Operation"));
							btnProgram.selectedProperty().bindBidirectional(item.getProgramProperty());
							btnProgram.selectedProperty().addListener((ob,oldVal,newVal) -> {SaveConfigSetups();});

							ToggleButton btnVerify = new ToggleButton();
							btnVerify.setText("V");
							btnVerify.getStyleClass().add("common-pushbutton-configsetuplist");
							btnVerify.setTooltip(new Tooltip("Enable/Disable Verify Operation"));
							btnVerify.selectedProperty().bindBidirectional(item.getVerifyProperty());
							btnVerify.selectedProperty().addListener((ob,oldVal,newVal) -> {SaveConfigSetups();});
							
							Label lblSetupname  = new Label();
							lblSetupname.setMinWidth(200);
							lblSetupname.textProperty().bind(item.getBitStreamFileNameProperty());
							lblSetupname.getStyleClass().add("common-label-header3-black");

							
							ProgressBar progressBar = new ProgressBar();
							progressBar.setPrefWidth(500);
							progressBar.setMaxWidth(Double.MAX_VALUE);
							HBox.setHgrow(progressBar, Priority.ALWAYS);
							progressBar.progressProperty().bind(item.getProgress());
							progressBar.getStyleClass().add("common-progressbar");
							
							Label lblStatus  = new Label();
							lblStatus.setMinWidth(100);
							lblStatus.getStyleClass().add("common-label-header3-black");

							// File existence is checked only when the cell updates; if the file is
							// missing, the row shows a red message instead of the bound action
							// text.
							File bitStreamFile = new File(item.getBitStreamAbsoluteFilePath());
							if(bitStreamFile.exists()){
								lblStatus.textProperty().bind(item.getActionDescription());
							}else{
								lblStatus.setText("File not found!");
								lblStatus.setStyle("-fx-text-fill: red;");
							}
							
							hBox.getChildren().addAll(imageView,btnErase,btnProgram,btnVerify,lblSetupname,progressBar,lblStatus);
							hBox.setAlignment( Pos.CENTER);
							hBox.setSpacing(5);
							// The width is read once from the list's current width and is not
							// bound, so resizing the list takes effect only when the cell updates
							// again.
							hBox.setMaxWidth(listConfigurationSetup.widthProperty().get() - 20);
							setGraphic(hBox);
						} else {
							// Clears cells that are reused for empty rows.
							setText(null);
							setGraphic(null);
						}

					}



				};

				return configSetupCell;
			}
		});
		
		// True when nothing is selected or a configuration is running; Remove and Run share it.
		BooleanBinding noSelectionOrRunning = Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled);
		btnRemoveConfigSetup.disableProperty().bind(noSelectionOrRunning);
		btnRun.disableProperty().bind(noSelectionOrRunning);
		btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);

		ConfigurationInProgress.addListener(new ChangeListener<Boolean>(){

			@Override
			public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) {

				// Making the list mouse-transparent stops the selection from changing during a
				// run, which matters because iAmDone writes into whichever setup is selected.
				if(newVal){
					//Disable List			
					listConfigurationSetup.setMouseTransparent(true);
					//Disable Input on Main windows
					IfceUtil.getInstance().DisableGlobalUserInput();
				}else{
					//Enable List
					listConfigurationSetup.setMouseTransparent(false);
					//Enable Input on Main windows
					IfceUtil.getInstance().EnableGlobalUserInput();
				}
				// Through the bindings above, this disables Add, Remove and Run for the whole run.
				ConfigurationDisabled.set(newVal);

			}

		});
		
		
		// On each new selection, Run is rebound in place of the binding made earlier. It follows the
		// selection and ConfigurationDisabled when the bit stream file exists, or RunBtnDisable
		// (never cleared here) when it does not.
		listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SkollConfigurationSetup>() {

			@Override
			public void changed(ObservableValue<? extends SkollConfigurationSetup> ob, SkollConfigurationSetup oldVal, SkollConfigurationSetup newVal) {
				// A cleared selection leaves the current bindings unchanged.
				if(newVal!= null && newVal.getBitStreamAbsoluteFilePath()!= null){
					File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
					if(bitStreamFile.exists()){
						btnRun.disableProperty().bind(noSelectionOrRunning);
						// Also clears ConfigurationDisabled, which re-enables Add.
						ConfigurationDisabled.set(false);
					}else{
						// Disable Config Button, Enable Add Config
						btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);
						btnRun.disableProperty().bind(RunBtnDisable);
					}
					
				}
			}
			
			
		});
	}

	@Override
	public void iAmDone(int Action, int Progress) {
		
		// Called on the FX thread through Platform.runLater; the progress bar and status label of
		// the selected row are bound to the values set here.
		listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
		listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
		
		// 4: configuration finished successfully, 5: configuration failed
		if(Action == 4 || Action == 5){
			ConfigurationInProgress.set(false);
		}
	}

	/**
	 * Left empty; the configurator calls this only when built with auto set to true, and this
	 * controller uses the two-argument constructor.
	 */
	@Override
	public void prog_update(int action, double Progress) {
		
	}

}

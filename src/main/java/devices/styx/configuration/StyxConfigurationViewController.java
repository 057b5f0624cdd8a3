/*
 * Lists the user's saved bitstream configuration setups in a JavaFX ListView, keeps them in an XML
 * file under the user's home directory, and starts a background StyxConfigurator run for the
 * selected setup. InitializeUI must run before any button is used, because it creates
 * styxConfigurationModel and wires every binding. Add and remove change the model, whose list
 * backs the view, and then save the whole model again. Run sets ConfigurationInProgress, and a
 * listener on it locks the list and global input. The configurator reports back through iAmDone on
 * the FX thread, and action 4 or 5 releases the lock.
 */
package devices.styx.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import ifce.ifceutil.IfceUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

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
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class StyxConfigurationViewController implements StyxConfigurator.Callback {

    /**
     * Passed to each StyxConfigurator and set through setDeviceInfo, so it has to be set before
     * Run is pressed.
     */
    DeviceInfo deviceInfo;
    /**
     * Null until InitializeUI loads or creates it; its list is the ListView's item list.
     */
    StyxconfigurationSetupModel styxConfigurationModel;

    /**
     * True while a run is active; the listener in InitializeUI copies it into
     * ConfigurationDisabled and locks user input.
     */
    BooleanProperty ConfigurationInProgress = new SimpleBooleanProperty(false);
    /**
     * Drives the disable bindings of the add, remove and run buttons.
     */
    BooleanProperty ConfigurationDisabled = new SimpleBooleanProperty(false);
    /**
     * Never changed here, so it stays true; Run is bound to it when the selected setup's file is
     * missing, which keeps Run disabled.
     */
    BooleanProperty RunBtnDisable = new SimpleBooleanProperty(true);

    /**
     * Arrives through Platform.runLater and writes into the selected setup, whose properties the
     * cell's progress bar and status label are bound to. This relies on the selection still being
     * the running setup; the list ignores the mouse during a run, so clicks cannot change it.
     */
    @Override
    public void iAmDone(final int Action, final int Progress) {
        listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setProgress(Progress);
        listConfigurationSetup.getSelectionModel().selectedItemProperty().get().setAction(Action);
        // 4: run succeeded, 5: run failed
        if (Action == 4 || Action == 5) {
            ConfigurationInProgress.set(false);
        }
    }

    /**
     * Only called in auto mode, and this controller builds its configurator with the two-argument
     * constructor, which leaves auto false.
     */
    @Override
    public void prog_update(int action, double Progress) {
    }

    @FXML
    private AnchorPane anchorPaneStyxConfig;
    @FXML
    private ListView<StyxConfigurationSetup> listConfigurationSetup;
    @FXML
    private Button btnAddConfigSetup;
    @FXML
    private Button btnRemoveConfigSetup;
    @FXML
    private Button btnRun;


    @FXML
    void btnAddConfigSetupOnAction(ActionEvent event) {
        FileChooser bitFilechooser = new FileChooser();
        bitFilechooser.setTitle("Open Configuration Stream");
        bitFilechooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All Supported Bit Streams", "*.bin", "*.bit"),
                new FileChooser.ExtensionFilter("Xilinx Configuration Bit Stream", "*.bit"),
                new FileChooser.ExtensionFilter("Binary Configuration Stream", "*.bin"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        // Returns null if the dialog is cancelled.
        File confFile = bitFilechooser.showOpenDialog(new Stage());
        if (confFile != null) {
            StyxConfigurationSetup configSetup = new StyxConfigurationSetup(new BitStream(confFile));
            styxConfigurationModel.AddConfigurationSetup(configSetup);
        }


        // Writes the whole model, so a newly added setup survives a restart.
        SaveConfigSetups();
    }

    @FXML
    void btnRemoveConfigSetupOnAction(ActionEvent event) {
        // The remove button is disabled without a selection, and the null check covers any other
        // way in.
        StyxConfigurationSetup selectedItem = listConfigurationSetup.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            styxConfigurationModel.RemoveConfigurationSetup(selectedItem);
            SaveConfigSetups();

        }
    }

    @FXML
    void btnRunOnAction(ActionEvent event) {
        // Set before the thread starts so the UI locks at once; the catch clears it again if
        // construction or native init fails.
        ConfigurationInProgress.set(true);
        try {
        	StyxConfigurator conf = new StyxConfigurator(deviceInfo, listConfigurationSetup.getSelectionModel().selectedItemProperty().get());
            // Opens the native handle and stores it on deviceInfo, which run reads, so it must
            // come before the thread starts.
            conf.InitConfigurator();
            // Set before start so the completion callback reaches this controller.
            conf.setProgressCallback(this);
            // Erase, program and verify run off the FX thread so the UI stays responsive.
            Thread configThread = new Thread(conf);
            configThread.start();
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
            ConfigurationInProgress.set(false);
        }
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void SaveConfigSetups()
    {
        try {
            // Marshals the entire model and overwrites the file; errors are only logged, so the
            // on-screen list and the file can differ.
            JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Same path that InitializeUI reads; try-with-resources closes the writer even when
            // marshalling fails.
            try (FileWriter writer = new FileWriter(System.getProperty("user.home") + "\\.fpgatools\\ifce\\StyxConfigurationSetups.xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(styxConfigurationModel, writer);
            }
        } catch (Exception e) {
            IFCEException.LogStackTrace(e);
        }
    }

    public void InitializeUI()
    {
        // create ifce settings dir
        File settingsDir = new File(System.getProperty("user.home") + "\\.fpgatools\\ifce\\");
        if (!settingsDir.exists()) {
            try {
                // mkdirs also creates the missing parent directories of the path that
                // SaveConfigSetups writes to.
                settingsDir.mkdirs();
            } catch (SecurityException e) {
                IFCEException.LogStackTrace(e);
            }
        }

        // load stored setup
        File StyxConfigurationSetups = new File(System.getProperty("user.home") + "\\.fpgatools\\ifce\\StyxConfigurationSetups.xml");
        if (StyxConfigurationSetups.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(StyxconfigurationSetupModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // A malformed or unreadable file falls back to an empty model, so the view still
                // loads.
                styxConfigurationModel = (StyxconfigurationSetupModel) unmarshaller.unmarshal(StyxConfigurationSetups);
            } catch (Exception e) {
                IFCEException.LogStackTrace(e);
                styxConfigurationModel = new StyxconfigurationSetupModel();
            }
        } else {
            styxConfigurationModel = new StyxconfigurationSetupModel();
        }

        ObservableList<StyxConfigurationSetup> configurationSetupList = styxConfigurationModel.GetConfigurationSetupList();

        // The view shares the model's list, so adding to or removing from the model updates the
        // rows without a refresh.
        listConfigurationSetup.setItems(configurationSetupList);
        // render the configuration setup list
        listConfigurationSetup.setCellFactory(new Callback<ListView<StyxConfigurationSetup>, ListCell<StyxConfigurationSetup>>() {
            @Override
            public ListCell<StyxConfigurationSetup> call(ListView<StyxConfigurationSetup> listView) {

                // render the cell item
                ListCell<StyxConfigurationSetup> configSetupCell = new ListCell<StyxConfigurationSetup>() {

                    @Override
                    protected void updateItem(StyxConfigurationSetup item, boolean empty) {
                        // The super call keeps the cell's own item and empty state correct before
                        // the graphic is built.
                        super.updateItem(item, empty);

                        // Cells are reused; the else branch clears the graphic so an emptied cell
                        // does not show an old row.
                        if (!empty && item != null) {

                            HBox hBox = new HBox();

                            ImageView imageView = new ImageView();

                            ToggleButton btnErase = new ToggleButton();
                            btnErase.setText("E");
                            btnErase.getStyleClass().add("common-pushbutton-configsetuplist");
                            btnErase.setTooltip(new Tooltip("Enable/Disable Erase Operation"));
                            // The bidirectional binding writes the toggle state into the setup,
                            // and the listener then saves, so each E, P or V change persists.
                            btnErase.selectedProperty().bindBidirectional(item.getEraseProperty());
                            btnErase.selectedProperty().addListener((ob, oldVal, newVal) -> {
                                SaveConfigSetups();
                            });

                            ToggleButton btnProgram = new ToggleButton();
                            btnProgram.setText("P");
                            btnProgram.getStyleClass().add("common-pushbutton-configsetuplist");
                            btnProgram.setTooltip(new Tooltip("Enable/Disable Program Operation"));
                            btnProgram.selectedProperty().bindBidirectional(item.getProgramProperty());
                            btnProgram.selectedProperty().addListener((ob, oldVal, newVal) -> {
                                SaveConfigSetups();
                            });

                            ToggleButton btnVerify = new ToggleButton();
                            btnVerify.setText("V");
                            btnVerify.getStyleClass().add("common-pushbutton-configsetuplist");
                            btnVerify.setTooltip(new Tooltip("Enable/Disable Verify Operation"));
                            btnVerify.selectedProperty().bindBidirectional(item.getVerifyProperty());
                            btnVerify.selectedProperty().addListener((ob, oldVal, newVal) -> {
                                SaveConfigSetups();
                            });

                            Label lblSetupname = new Label();
                            lblSetupname.setMinWidth(200);
                            lblSetupname.textProperty().bind(item.getBitStreamFileNameProperty());
                            lblSetupname.getStyleClass().add("common-label-header3-black");
                            ProgressBar progressBar = new ProgressBar();
                            progressBar.setPrefWidth(500);
                            progressBar.setMaxWidth(Double.MAX_VALUE);
                            HBox.setHgrow(progressBar, Priority.ALWAYS);
                            // Follows the setup's progress, which iAmDone updates.
                            progressBar.progressProperty().bind(item.getProgress());
                            progressBar.getStyleClass().add("common-progressbar");
                            Label lblStatus = new Label();
                            lblStatus.setMinWidth(100);
                            lblStatus.getStyleClass().add("common-label-header3-black");
                            // Existence is checked each time the cell renders; a missing file
                            // shows red text in place of the action description.
                            File bitStreamFile = new File(item.getBitStreamAbsoluteFilePath());
                            if (bitStreamFile.exists()) {
                                lblStatus.textProperty().bind(item.getActionDescription());
                            } else {
                                lblStatus.setText("File not found!");
                                lblStatus.setStyle("-fx-text-fill: red;");
                            }

                            hBox.getChildren().addAll(imageView, btnErase, btnProgram, btnVerify, lblSetupname, progressBar, lblStatus);

                            hBox.setAlignment(Pos.CENTER);
                            hBox.setSpacing(5);
                            // The width is read once, at render time, minus 20, not bound, so a
                            // resize does not affect existing cells until they render again.
                            hBox.setMaxWidth(listConfigurationSetup.widthProperty().get() - 20);
                            setGraphic(hBox);
                        } else {
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };

                return configSetupCell;
            }
        });

        // Remove and Run are disabled when nothing is selected or a run is active; Add below is
        // disabled only during a run.
        BooleanBinding noSelectionOrRunning = Bindings.or(Bindings.isEmpty(listConfigurationSetup.getSelectionModel().getSelectedItems()), ConfigurationDisabled);
        btnRemoveConfigSetup.disableProperty().bind(noSelectionOrRunning);
        btnRun.disableProperty().bind(noSelectionOrRunning);
        btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);

        // lock the UI while a configuration is running
        ConfigurationInProgress.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldVal, final Boolean newVal) {
                if (newVal) {
                    // disable the setups
                    listConfigurationSetup.setMouseTransparent(true);

                    // disable global user input
                    IfceUtil.getInstance().DisableGlobalUserInput();
                } else {
                    // re-enable the setups
                    listConfigurationSetup.setMouseTransparent(false);

                    // re-enable global user input
                    IfceUtil.getInstance().EnableGlobalUserInput();
                }
                // Copying the state here switches the three button bindings as well.
                ConfigurationDisabled.set(newVal);
            }
        });


        // bind the run button
        listConfigurationSetup.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<StyxConfigurationSetup>() {
            @Override
            public void changed(ObservableValue<? extends StyxConfigurationSetup> ob, StyxConfigurationSetup oldVal, StyxConfigurationSetup newVal) {
                // A null selection or path leaves the current Run binding as it is.
                if(newVal == null || newVal.getBitStreamAbsoluteFilePath() == null)
                    return;
                // run stays disabled when the bit file is missing
                File bitStreamFile = new File(newVal.getBitStreamAbsoluteFilePath());
                if (bitStreamFile.exists()) {
                    // bind replaces the earlier binding; Run still needs a selection and
                    // follows ConfigurationDisabled.
                    btnRun.disableProperty().bind(noSelectionOrRunning);
                    ConfigurationDisabled.set(false);
                } else {
                    // Example: select a setup whose bit file was deleted and Run is bound to
                    // RunBtnDisable, so it stays disabled; select one whose file exists and Run is
                    // bound to noSelectionOrRunning again.
                    btnAddConfigSetup.disableProperty().bind(ConfigurationDisabled);
                    btnRun.disableProperty().bind(RunBtnDisable);
                }
            }

        });

    }
}

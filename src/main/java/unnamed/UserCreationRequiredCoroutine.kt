package unnamed

/** Suspend block run by [PincodeViewModel] when a new user has to be created. */
internal fun userCreationRequest(viewModel: PincodeViewModel) = suspend {
  // Creates a user from the view model's phone number and pincode.
  viewModel.repository.createUser(viewModel.phoneNumber, viewModel.pincode)
}
